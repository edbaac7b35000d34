/*
 * Shows the player's stored password, email and username, and lets them either register an account
 * or change the password and email, writing the result to the database under users and the
 * player's lowercased name while keeping local copies via saveString. One button does both jobs:
 * which one runs is decided at click time by isRegistered. For registered players, text watchers
 * compare the fields with the stored values through isUnchanged to show or hide that button.
 * Log-out goes through a confirmation dialog, then clears local data and restarts MainActivity.
 * onCreate must call initRootRef before any handler uses rootRef.
 */
package com.dorvolio.online.boardgames.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.MainActivity
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online.boardgames.AppUtilsKt.isValidEmail
import com.dorvolio.online.boardgames.AppUtilsKt.isValidPasswordLength
import com.dorvolio.online.boardgames.Helpclasses.RewardDialogView
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online3d.classic.R
import java.util.Locale

class ActivityAccount : ActivityBaseNew() {
    /**
     * True while the password is shown as plain text. It starts false and is flipped only at the
     * end of togglePasswordVisibility, so inside that method it still holds the state from before
     * the click.
     */
    private var passwordVisible = false

    /**
     * Used only for registered players. It checks both fields, then writes only the fields that
     * differ from the stored values, each to its own child under account. For example, if only the
     * email changed, only the email node is set and the password node is left alone.
     */
    private fun updateAccountDetails() {
        if (!isOnline()) {
            showToast("You need an internet connection")
            return
        }

        val enteredPassword = findViewById<EditText>(ViewIds.edt_password).text.toString()
        val enteredEmail = findViewById<EditText>(ViewIds.edt_email).text.toString()

        val doesMatchEmail = isValidEmail(enteredEmail)
        val doesMePasswordMatch = isValidPasswordLength(enteredPassword)

        // Email is checked first, so when both fields are invalid only the email message appears.
        if (!doesMatchEmail) {
            showToast("Enter a valid email or leave it empty")
            return
        }
        if (!doesMePasswordMatch) {
            showToast("Password 6-19 characters")
            return
        }

        if (enteredPassword != getMyPassword()) {
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("account").child("password").setValue(enteredPassword)
            // The button is hidden after the write. The text watchers show it again only on a
            // later edit that differs from the stored values.
            findViewById<Button>(ViewIds.btn_update).visibility = View.GONE
            saveString("myPassword",enteredPassword)
            hideKeyboard()
        }
        if (enteredEmail != getMyEmail()) {
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("account").child("email").setValue(enteredEmail)
            findViewById<Button>(ViewIds.btn_update).visibility = View.GONE
            saveString("myEmail",enteredEmail)
            hideKeyboard()
        }
    }

    /**
     * logOut runs only through the dialog's action callback, which is tied to the log-out button.
     * Cancel adds no extra step here.
     */
    fun confirmLogOut() {
        val alert = RewardDialogView(this)
        alert.showChoice(getString(R.string.log_out_question), null,
            getString(R.string.log_out_are_you_sure), getString(R.string.cancel), getString(R.string.log_out),
            action = { logOut() })
        alert.setTitleColor(Color.parseColor("#ff1919"))
        alert.showDialog()
    }

    fun hideKeyboard() {
        // currentFocus is null when no view holds focus, and then there is no keyboard to hide.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Compares the text exactly with the stored values, so even a trailing space counts as a
     * change and makes the update button appear.
     */
    fun isUnchanged(): Boolean {
        return findViewById<EditText>(ViewIds.edt_password).text.toString() == getMyPassword() && findViewById<EditText>(
            ViewIds.edt_email).text.toString() == getMyEmail()
    }

    /**
     * Clears the default shared preferences and four named cache files before leaving, so the next
     * screen starts with no data from this session.
     */
    fun logOut() {
        val defaults = PreferenceManager.getDefaultSharedPreferences(this)
        defaults.edit().clear().apply()
        ActivityBaseNew.clearFile("latest_games_key2", this)
        ActivityBaseNew.clearFile("saved_games_key2", this)
        ActivityBaseNew.clearFile("list", this)
        ActivityBaseNew.clearFile("countrylist", this)
        val i = Intent(this, MainActivity::class.java)
        finish()
        // CLEAR_TASK together with NEW_TASK removes the existing back stack, so Back cannot return
        // to screens from the logged-out session.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    /**
     * Runs the same checks as updateAccountDetails, but then replaces the whole users node for
     * this name with buildAccount, not single fields. The local values are saved before
     * buildAccount is called.
     */
    fun registerAccount() {
        if (!isOnline()) {
            showToast("You need an internet connection")
            return
        }

        val enteredPassword = findViewById<EditText>(ViewIds.edt_password).text.toString()
        val enteredEmail = findViewById<EditText>(ViewIds.edt_email).text.toString()

        val doesMatchEmail = isValidEmail(enteredEmail)
        val doesMePasswordMatch = isValidPasswordLength(enteredPassword)

        if (!doesMatchEmail) {
            showToast("Enter a valid email or leave it empty")
            return
        }
        if (!doesMePasswordMatch) {
            showToast("Password 6-19 characters")
            return
        }

        if (doesMatchEmail && doesMePasswordMatch) {
            saveString("myPassword",enteredPassword)
            saveString("myEmail",enteredEmail)
            saveString("isRegistered","yes")
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).setValue(buildAccount())
            // RESULT_OK tells the activity that started this screen that registration went
            // through, and finish returns the player there.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * onCreate attaches these only for registered players, so for a new player the register button
     * stays visible whatever is typed.
     */
    fun addTextWatchers() {
        findViewById<EditText>(ViewIds.edt_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (isUnchanged()) {
                    findViewById<Button>(ViewIds.btn_update).visibility = View.GONE
                } else {
                    findViewById<Button>(ViewIds.btn_update).visibility = View.VISIBLE
                }
            }

            // Empty bodies are kept only because TextWatcher requires all three callbacks.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<EditText>(ViewIds.edt_email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (isUnchanged()) {
                    findViewById<Button>(ViewIds.btn_update).visibility = View.GONE
                } else {
                    findViewById<Button>(ViewIds.btn_update).visibility = View.VISIBLE
                }
            }

            // Empty bodies are kept only because TextWatcher requires all three callbacks.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun togglePasswordVisibility() {
        // A null transformation method shows the text plainly; PasswordTransformationMethod masks
        // it again. The icon is switched to match the new state.
        if (passwordVisible) {
            findViewById<ImageView>(ViewIds.img_password_visible).setImageResource(R.drawable.ic_not_visible)
            findViewById<EditText>(ViewIds.edt_password).transformationMethod = PasswordTransformationMethod()
        } else {
            findViewById<ImageView>(ViewIds.img_password_visible).setImageResource(R.drawable.ic_visible)
            findViewById<EditText>(ViewIds.edt_password).transformationMethod = null
        }
        // Changing the transformation method can move the cursor, so it is put back at the end.
        // For an 8-character password the selection becomes position 8.
        findViewById<EditText>(ViewIds.edt_password).setSelection(findViewById<EditText>(ViewIds.edt_password).text.length)

        passwordVisible = !passwordVisible
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_account)

        // Must run before the click handlers below can call updateAccountDetails or
        // registerAccount, which both write through rootRef.
        initRootRef()

        // Display all the current account information
        findViewById<EditText>(ViewIds.edt_password).setText(getMyPassword())
        findViewById<EditText>(ViewIds.edt_email).setText(getMyEmail())
        findViewById<EditText>(ViewIds.edt_username).setText(getMyName())
        // The registration hint is shown only while the player has not registered.
        findViewById<TextView?>(ViewIds.txt_registration)?.visibility = if (isRegistered()) View.GONE else View.VISIBLE

        // isRegistered is checked on each click, not once at setup, so the same button registers a
        // new player or updates an existing one.
        findViewById<Button?>(ViewIds.btn_update)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isRegistered()) {
                    updateAccountDetails()
                } else {
                    registerAccount()
                }
            }
        })
        findViewById<ImageButton?>(ViewIds.btn_back_account)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        findViewById<TextView?>(ViewIds.txt_logout)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                confirmLogOut()
            }
        })
        findViewById<ImageView>(ViewIds.img_password_visible).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                togglePasswordVisibility()
            }
        })

        // The watchers are added after the fields are filled, so filling them does not trigger a
        // watcher. Registered players start with the button hidden and the log-out text and eye
        // icon shown. New players keep a visible button relabelled for registration.
        if (isRegistered()) {
            addTextWatchers()
            findViewById<Button>(ViewIds.btn_update).visibility = View.GONE
            findViewById<TextView>(ViewIds.txt_logout).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.img_password_visible).visibility = View.VISIBLE
        } else {
            findViewById<Button>(ViewIds.btn_update).text = "Register account"
        }

        val progressView = ProgressDialogView(this)
        progressView.setTitle(getString(R.string.loading))
        progressView.setCancelable(false)
        progressView.hideButtons()
    }
}
