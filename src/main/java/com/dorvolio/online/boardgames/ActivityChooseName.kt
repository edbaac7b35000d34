/*
 * Registers a new player by collecting a username, password and country, checking the name against
 * the "users" node in Firebase Realtime Database, then writing the account and resetting local
 * player data. The continue button and the keyboard Done action both call validateAndRegister,
 * which passes valid input to checkUsernameAvailable. That method's one-shot callback calls
 * saveNewAccount only when the node is empty. saveNewAccount builds the record, seeds local
 * defaults and restarts into ActivityBackground. The country label and countryName are set at
 * startup and changed by the picker; buildNewAccount reads countryName when saving.
 */
package com.dorvolio.online.boardgames

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online.boardgames.AppUtilsKt.isValidPasswordLength
import com.dorvolio.online.boardgames.account.Account
import com.dorvolio.online.boardgames.account.HagstromAccount
import com.dorvolio.online3d.classic.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.listeners.OnCountryPickerListener
import java.util.Locale

class ActivityChooseName : ActivityBaseNew() {

    lateinit var database: DatabaseReference
    private var progressDialog: ProgressDialogView? = null
    private var passwordVisible = false
    /**
     * Matches the US fallback in onCreate, which does not reassign this field when no SIM country
     * is found.
     */
    private var countryName = "United States"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_name_new)

        // Handle Keyboard "Done" action
        findViewById<EditText>(ViewIds.edt_password).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning true consumes Done; any other action returns false and keeps its
                // default handling.
                validateAndRegister()
                true
            }
            else false
        }

        findViewById<ImageView>(ViewIds.img_password_visible).setOnClickListener { togglePasswordVisibility() }

        // Not cancelable, so the user cannot dismiss it while the username lookup is pending.
        progressDialog = ProgressDialogView(this).apply {
            setTitle(getString(R.string.loading))
            setCancelable(false)
            hideButtons()
        }

        findViewById<Button>(ViewIds.btn_continue).setOnClickListener {
            validateAndRegister()
        }

        findViewById<TextView>(ViewIds.txt_country).setOnClickListener { showCountryPicker() }
        findViewById<ImageView>(ViewIds.img_country).setOnClickListener { showCountryPicker() }

        // Every read and write below goes under this node, keyed by the lowercased username.
        database = FirebaseDatabase.getInstance().reference.child("users")

        CountryPicker.Builder().apply {
            with(this@ActivityChooseName)
            val countryPicker = build()
            // The result can be null, as the check below shows; the US defaults are then used.
            val country = countryPicker.countryFromSIM

            if (country != null) {
                findViewById<ImageView>(ViewIds.img_country).setImageResource(getCountryCode(country.code))
                findViewById<TextView>(ViewIds.txt_country).text = country.name
                countryName = country.name
                // The code goes to "myCountry" while the display name goes to countryName; both
                // reach the saved account.
                saveString("myCountry", country.code)
            } else {
                findViewById<ImageView>(ViewIds.img_country).setImageResource(getCountryCode("US"))
                findViewById<TextView>(ViewIds.txt_country).text = "United States"
                saveString("myCountry", "US")
            }
        }
    }

    private fun showCountryPicker() {
        val builder = CountryPicker.Builder()
        builder.with(this)
        builder.listener(object : OnCountryPickerListener {
            override fun onSelectCountry(country: Country) {
                findViewById<ImageView>(ViewIds.img_country).setImageResource(getCountryCode(country.code))
                findViewById<TextView>(ViewIds.txt_country).text = country.name
                saveString("myCountry", country.code)
                // Keeps countryName in step with the label so buildNewAccount saves the picked
                // name.
                setCountryName(country.name)
            }
        })
        builder.build().showDialog(this)
    }

    private fun togglePasswordVisibility() {
        // passwordVisible holds the current state, so true means hide. A null transformation
        // method shows plain text.
        if (passwordVisible) {
            findViewById<ImageView>(ViewIds.img_password_visible).setImageResource(R.drawable.ic_not_visible)
            findViewById<EditText>(ViewIds.edt_password).transformationMethod = PasswordTransformationMethod()
        } else {
            findViewById<ImageView>(ViewIds.img_password_visible).setImageResource(R.drawable.ic_visible)
            findViewById<EditText>(ViewIds.edt_password).transformationMethod = null
        }
        // Puts the cursor at the end of the text again after the transformation is swapped.
        findViewById<EditText>(ViewIds.edt_password)
            .setSelection(findViewById<EditText>(ViewIds.edt_password).text.length)
        passwordVisible = !passwordVisible
    }

    /**
     * Checks run in order and only the first failure is shown. The network is used only when both
     * pass, and validateUsername returns null for a valid name.
     */
    private fun validateAndRegister() {
        val username = findViewById<EditText>(ViewIds.edt_username).text.toString()
        val password = findViewById<EditText>(ViewIds.edt_password).text.toString()

        val usernameError = validateUsername(username)
        if (usernameError != null) {
            showToast(usernameError)
        } else if (!isValidPasswordLength(password)) {
            // The message gives the accepted range as 6-19 characters.
            showToast("Password 6-19 characters")
        } else {
            checkUsernameAvailable(username, password)
        }
    }

    private fun checkUsernameAvailable(usernameInput: String, password: String) {
        if (isOnline()) {
            progressDialog?.showDialog()

            // Lowercasing makes the check ignore case: "Bob" and "bob" both look up the child
            // "bob".
            val lowerCaseUsername = usernameInput.lowercase(Locale.getDefault())
            val usernameRef = database.child(lowerCaseUsername)

            // A single-value listener reads the node once and is then removed.
            usernameRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (!snapshot.exists()) {
                        // The progress dialog stays up here; saveNewAccount dismisses it.
                        saveNewAccount(usernameInput, password)
                    } else {
                        showToast(getString(R.string.username_already_exists))
                        getProgressDialog()?.let {
                            // The isFinishing check skips dismissal when the activity is already
                            // closing.
                            if (!isFinishing && it.isDialogShowing()) it.dismissDialog()
                        }
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                    getProgressDialog()?.let {
                        if (!isFinishing && it.isDialogShowing()) it.dismissDialog()
                    }
                    showToast(getString(R.string.no_internet))
                }
            })
        } else {
            showToast("You need an internet connection")
        }
    }

    /**
     * Credentials and the "isRegistered" flag are stored locally before the remote write. setValue
     * has no completion listener, so the screen moves on without waiting for the write.
     */
    private fun saveNewAccount(username: String, password: String) {
        saveString("myName", username)
        saveString("myPassword", password)
        saveString("isRegistered", "yes")

        // Uses the same lowercasing as checkUsernameAvailable, so the record lands on the node
        // that was found empty.
        database.child(username.lowercase(Locale.getDefault())).setValue(buildNewAccount())

        if (!isFinishing) progressDialog?.dismissDialog()

        savePlayerDefaults(username)

        val intent = Intent(this, ActivityBackground::class.java).apply {
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to
            // registration. The "menuItem" extra of 1 goes to ActivityBackground.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("menuItem", 1)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Fills the record from getMyName, getMyPassword and getMyCountry rather than from parameters.
     * It therefore relies on saveNewAccount storing them first. The last two Account slots get the
     * country name and getMyCountry.
     */
    private fun buildNewAccount(): HagstromAccount {
        val account = Account(
            getMyName(),
            getMyPassword(),
            null,
            null,
            null,
            countryName,
            getMyCountry()
        )
        return HagstromAccount(account, null, null, null, getMyName())
    }

    /**
     * Sets every counter to zero and the option flags to their starting values, so stats from a
     * previous account do not carry over.
     */
    private fun savePlayerDefaults(username: String) {
        saveString("myName", username)
        saveInt("myFriendGames", 0)
        saveInt("myOnlineGames", 0)
        saveInt("myOnlineWins", 0)
        saveInt("myOnlineLosses", 0)
        saveInt("myExp", 0)
        saveInt("totalGamesPlayed", 0)
        saveInt("pointsLostOnQuit", 0)
        saveInt("dailyGameBonus", 0)
        saveInt("totalOnlineGames", 0)
        saveInt("acceptedRequests", 0)
        saveInt("watchedVideos", 0)
        saveInt("missionPoints", 0)
        saveString("gameFinished", "yes")
        saveString("forcedCapture", "yes")
        saveString("sudokuMode", "sudoku_help")
        saveString("save_latest_game", "no")
        saveString("showLastMove", "yes")
        saveString("convert_country_iso", "yes")

        // The main app seeds both the sudoku and memory boards in the background. The package
        // checks below seed only the board for the matching single-game app.
        if (isMainApp()) {
            saveString("currentGame", getString(R.string.app_start_id))
            runAsync { generateSudokuBoardSave() }
            runAsync { generateMemoryBoard() }
        }

        if (applicationContext.packageName == "com.dorvolio.online.sudoku") { runAsync { generateSudokuBoardSave() } }
        if (applicationContext.packageName == "com.dorvolio.online.pairs") { runAsync { generateMemoryBoard() } }
    }

    /**
     * Public so the picker listener's anonymous object can update the field.
     */
    fun setCountryName(joinAs: String) {
        countryName = joinAs
    }


    /**
     * Gives the Firebase listener callbacks access to the dialog.
     */
    fun getProgressDialog(): ProgressDialogView? {
        return progressDialog
    }

}
