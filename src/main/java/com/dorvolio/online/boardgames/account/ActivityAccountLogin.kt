/*
 * Signs a player in against the Firebase users tree and copies the account into local preferences.
 * Pressing login first checks a stored temporary-ban deadline and the username format, then reads
 * users/<lowercased name>/account once. LoginCheckListener compares the name and password and
 * either counts a failure or calls loadAccount, which fetches the whole user node. onLoginSuccess
 * then writes the stored fields through saveAccountPrefs and restarts the task at
 * ActivityBackground. The progress dialog is shown when the lookup starts and is dismissed by the
 * callback that ends the flow, so on success it stays up across both reads.
 */
package com.dorvolio.online.boardgames.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.dorvolio.online.boardgames.ActivityBackground
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.mukesh.countrypicker.CountryPicker
import java.util.Locale

class ActivityAccountLogin : ActivityBaseNew() {
    private var progressDialog: ProgressDialogView? = null

    /**
     * Compared with the account's token in updateDeviceToken, which writes something only when
     * this is non-null.
     */
    private var savedDeviceToken: String? = null
    /**
     * Counts failures for this activity instance only and is not persisted, so only the ban
     * deadline in preferences survives a restart.
     */
    private var wrongPasswordCount = 0

    /**
     * A non-empty stored value is parsed as an epoch-millisecond deadline, and login stays blocked
     * until the clock passes it; onWrongPassword writes it as a number.
     */
    private val isTempBannedToLogin: Boolean
        get() {
            val time = System.currentTimeMillis()
            val stBanned5Min = getString2("password_tempban")
            if (stBanned5Min != "") {
                if (time < stBanned5Min.toLong()) {
                    return true
                }
            }
            return false
        }

    /**
     * Clears the password field and counts the failure; the fourth consecutive miss sets the ban
     * deadline to now + 300000 ms (5 × 60 × 1000) and resets the count instead of incrementing it.
     */
    private fun onWrongPassword() {
        progressDialog?.dismissDialog()
        var editText = findViewById<EditText>(ViewIds.edt_password)
        editText.setText("")

        // Trace: misses one to three take the count 0→1→2→3 with the generic toast, and the next
        // miss lands here.
        if (wrongPasswordCount == 3) {
            showToast("You have entered wrong password too many times, please wait 5 minutes")
            saveString("password_tempban", (System.currentTimeMillis() + 5 * 60 * 1000).toString())
            wrongPasswordCount = 0
            return
        }

        wrongPasswordCount++
        showToast("Username or password is wrong")
    }

    /**
     * Adds getOrder() for every mission from buildAchievementList whose title appears among the
     * map's values; keys are ignored. E.g. values {"A","C"} with missions A=2, B=3, C=5 gives 7.
     */
    private fun sumClaimedPoints(completed: HashMap<String, String>): Int {
        var sum = 0
        for (mission in buildAchievementList()) {
            if (completed.containsValue(mission.getTitle())) {
                sum += mission.getOrder()
            }
        }
        return sum
    }

    /**
     * Mirrors the downloaded account into local preferences section by section; a section whose
     * node is null is skipped, so existing local values for it are left untouched.
     */
    private fun saveAccountPrefs(hagstromAccount: HagstromAccount) {
        val myAccount = hagstromAccount.account
        if (myAccount != null) {
            saveString("myName", myAccount!!.username)
            saveString("myPassword", myAccount!!.password)
            val email = myAccount!!.email
            if (email != null) {
                saveString("myEmail", email)
            }
            val banned = myAccount!!.banned
            if (banned != null) {
                saveString("banned", banned)
            }

            updateDeviceToken(myAccount!!.deviceToken)

            val country = myAccount!!.country
            val countryISO = myAccount!!.countryISO

            // Accounts that already have an ISO code store it directly; otherwise the free-form
            // country value is converted and written back by saveCountryIso.
            if (countryISO != null) {
                saveString("myCountry", countryISO)
                saveString("convert_country_iso", "yes")
            } else {
                saveCountryIso(country)
            }
        }

        val accountInfo = hagstromAccount.missions
        if (accountInfo != null) {
            saveIntPref("myExp", accountInfo.exp)
            saveIntPref("top25", accountInfo.top25)
            saveIntPref("number_one", accountInfo.number_one)
            saveIntPref("watchedVideos", accountInfo.watchedVideos)
            saveIntPref("gameStreak", accountInfo.gameStreak)
            saveIntPref("myFriendGames", accountInfo.myFriendGames)
            saveIntPref("dailyGameBonus", accountInfo.dailyGameBonus)
            saveIntPref("myOnlineWins", accountInfo.myOnlineWins)
            saveIntPref("totalOnlineGames", accountInfo.totalOnlineGames)
            saveIntPref("totalGamesPlayed", accountInfo.totalOnlineGames)

            val completed = accountInfo.completedList
            if (completed != null) {
                // Each completed mission title becomes its own preference key holding the claimed
                // marker string, so lookups are by title.
                for ((_, value) in completed!!.entries) {
                    saveString(value, getString(R.string.missions_claimed))
                }
                saveInt("missionPoints", sumClaimedPoints(completed))
            }

            val collected = accountInfo.countryList
            if (collected != null) {
                val arrayList = ArrayList<String>()
                for ((_, value) in collected!!.entries) {
                    arrayList.add(value)
                }
                ActivityBaseNew.saveList(this, "countrylist", arrayList)
            }
        }

        val hVS = hagstromAccount.games
        if (hVS != null) {
            // Keys act as per-game prefixes: an entry "chess" produces "chessmyOnlinePoints",
            // "chessmyOnlineGames" and so on.
            for ((key, value) in hVS!!.entries) {
                saveIntPref(key + "myOnlinePoints", value.gamePoints.toInt())
                saveIntPref(key + "myOnlineGames", value.gamesPlayed.toInt())
                saveIntPref(key + "myOnlineWins", value.gamesWon.toInt())
                saveIntPref(key + "myOnlineLosses", value.gamesLost.toInt())
            }
        }

        val friends = hagstromAccount.friends
        if (friends != null) {
            val arrayList = ArrayList<String>()
            for ((key, value) in friends!!.entries) {
                arrayList.add(value)
            }
            ActivityBaseNew.saveList(this, "list", arrayList)
        }

        // These local counters start from zero on every login, whatever the account held.
        saveInt("pointsLostOnQuit", 0)
        saveInt("dailyLoginBonus", 0)
        saveInt("acceptedRequests", 0)

        // SETTINGS VALUES
        saveString("gameFinished", "yes")
        saveString("forcedCapture", "yes")
        saveString("sudokuMode", "sudoku_help")
        saveString("save_latest_game", "no")
        saveString("showLastMove", "yes")

        // Boards are generated off the main thread; the main app builds both kinds, while the
        // single-game packages build only their own.
        if (isMainApp()) {
            saveString("currentGame", getString(R.string.app_start_id))
            runAsync { generateSudokuBoardSave() }
            runAsync { generateMemoryBoard() }
        }

        if (applicationContext.packageName == "com.dorvolio.online.sudoku") {
            runAsync { generateSudokuBoardSave() }
        }
        if (applicationContext.packageName == "com.dorvolio.online.pairs") {
            runAsync { generateMemoryBoard() }
        }
    }

    /**
     * Missing counters are stored as 0 rather than skipped.
     */
    private fun saveIntPref(id: String, value: Int?) {
        saveInt(id, value ?: 0)
    }

    /**
     * Preferences are written before the next activity starts, so that activity reads the new
     * account.
     */
    private fun onLoginSuccess(account: HagstromAccount) {
        saveString("isRegistered", "yes")
        saveAccountPrefs(account)

        val loginIntent = Intent(this, ActivityBackground::class.java)
        // Clearing the task means back from the menu does not return to this login screen; the
        // extra selects menu item 1.
        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        loginIntent.putExtra("menuItem", 1)
        startActivity(loginIntent)
        finish()
    }

    /**
     * Handles the one-shot read of the account node; a missing node counts as a wrong password,
     * just like a mismatch.
     */
    private inner class LoginCheckListener(
        private val usernameLower: String,
        username: String,
        private val password: String
    ) : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val theAccount = dataSnapshot.getValue(Account::class.java)
            if (theAccount != null) {
                val firebaseName = theAccount.username.lowercase(Locale.getDefault())
                // The name is compared case-insensitively, with both sides lowercased in the
                // default locale, while the password must match exactly.
                if (firebaseName == usernameLower && theAccount.password == password) {
                    // The progress dialog stays up here; loadAccount's callback dismisses it.
                    loadAccount(usernameLower)
                    return
                }
            }

            onWrongPassword()
        }

        override fun onCancelled(databaseError: DatabaseError) {
            progressDialog?.dismissDialog()
            showToast(getString(R.string.no_internet))
        }
    }

    /**
     * Checks run cheapest first: the stored ban, then validateUsername, which returns a message or
     * null. Only after both pass is the dialog shown and the network read started.
     */
    private fun login(username: String, password: String) {
        val tempBanResult = isTempBannedToLogin

        if (tempBanResult) {
            showToast("You have entered wrong password too many times, please wait 5 minutes")
            return
        }

        val usernameError = validateUsername(username)
        if (usernameError != null) {
            showToast(usernameError)
            return
        }

        progressDialog?.showDialog()
        // Accounts are keyed by lowercased name, so "Alice" and "alice" resolve to the same node.
        val usernameLower = username.lowercase(Locale.getDefault())
        val userRef = rootRef
            .child("users").child(usernameLower).child("account")
        userRef.addListenerForSingleValueEvent(LoginCheckListener(usernameLower, username, password))
    }

    /**
     * Writes only when a held token exists and differs from the account's; both the local copy and
     * the account's deviceToken field are set to the held value.
     */
    private fun updateDeviceToken(deviceToken: String?) {
        val token = savedDeviceToken
        if (token != null) {
            // The stored token differs from the account's one: save it locally and on the server
            if (deviceToken != token) {
                saveString("myDeviceToken", token)

                val userRef = rootRef
                    .child("users")
                val myNameRef = userRef.child(getMyName().lowercase(Locale.getDefault()))

                myNameRef.child("account").child("deviceToken").setValue(token)
            }
        }
    }

    /**
     * Reads the full user node into HagstromAccount; a null result only dismisses the dialog and
     * leaves the user on this screen.
     */
    private fun loadAccount(creator: String) {
        // Loads the whole user node
        val userRef = rootRef
            .child("users").child(creator)

        userRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {
                getProgressDialog()?.dismissDialog()

                val firebaseBoard = snapshot.getValue(HagstromAccount::class.java)

                if (firebaseBoard != null) {
                    onLoginSuccess(firebaseBoard)
                }
            }

            override fun onCancelled(firebaseError: DatabaseError) {
                getProgressDialog()?.dismissDialog()
                showToast(getString(R.string.no_internet))
            }
        })
    }

    /**
     * A two-character value is treated as an ISO code and anything else as a country name; if the
     * picker knows neither, it returns before saving anything. For an ISO value the code is saved
     * and written to countryISO, and country is rewritten with the picker's full name. For a name,
     * only countryISO gets the picker's code.
     */
    private fun saveCountryIso(country: String) {
        val builder = CountryPicker.Builder()
        builder.with(this)
        val countryPicker = builder.build()

        val editor: DatabaseReference
        val countryISO: String?

        if (country.length == 2) {
            val theCountry = countryPicker.getCountryByISO(country) ?: return
            saveString("myCountry", theCountry.code)
            saveString("convert_country_iso", "yes")
            rootRef.child("users")
                .child(getMyName().lowercase(Locale.getDefault())).child("account").child("countryISO")
                .setValue(theCountry.code)
            editor = rootRef.child("users")
                .child(getMyName().lowercase(Locale.getDefault())).child("account").child("country")
            countryISO = theCountry.name
        } else {
            val theCountry = countryPicker.getCountryByName(country) ?: return
            saveString("myCountry", theCountry.code)
            saveString("convert_country_iso", "yes")
            editor = rootRef.child("users")
                .child(getMyName().lowercase(Locale.getDefault())).child("account").child("countryISO")
            countryISO = theCountry.code
        }

        // editor and countryISO were chosen by the branch above, so this one write covers country
        // in the first case and countryISO in the second.
        editor.setValue(countryISO)
    }

    fun getProgressDialog(): ProgressDialogView? {
        return progressDialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 987 is the request code used to open ActivityForgotPassword, which sets RESULT_OK once
        // the username and e-mail match.
        if (requestCode == 987 && resultCode == Activity.RESULT_OK) {
            showToast("An e-mail has been sent")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_login)

        val dialog = ProgressDialogView(this)
        dialog.setTitle(getString(R.string.loading))
        // Not cancelable and without buttons, so only the lookup callbacks can dismiss it.
        dialog.setCancelable(false)
        dialog.hideButtons()
        progressDialog = dialog

        val txt_forgot_password = findViewById<TextView>(ViewIds.txt_forgot_password)
        txt_forgot_password.setOnClickListener {
            val intent = Intent(this@ActivityAccountLogin, ActivityForgotPassword::class.java)
            startActivityForResult(intent, 987)
        }

        val btn_back = findViewById<ImageButton>(ViewIds.btn_back)
        btn_back.setOnClickListener { onBackPressed() }

        val btn_login = findViewById<Button>(ViewIds.btn_login)
        btn_login.setOnClickListener {
            val username: String = findViewById<EditText>(ViewIds.edt_username).text.toString()
            val password: String = findViewById<EditText>(ViewIds.edt_password).text.toString()

            login(username, password)
        }

        val edt_password = findViewById<EditText>(ViewIds.edt_password)
        // Pressing Done on the keyboard runs the same login as the button; returning true consumes
        // the action, and other actions fall through.
        edt_password.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                login(
                    findViewById<EditText>(ViewIds.edt_username).text.toString(),
                    findViewById<EditText>(ViewIds.edt_password).text.toString()
                )
                return@OnEditorActionListener true
            }
            false
        })
    }
}
