/*
 * Looks up an account by username and, when the entered e-mail matches it, mails the account's
 * details to that address. The send button checks that both fields are filled, shows a blocking
 * dialog and reads users/<lowercased name>/account once. ResetLookupListener compares the stored
 * name and e-mail, then sets RESULT_OK and finishes the screen while the mail goes out on a
 * background task. A mismatch or a missing account only shows a toast and leaves the screen open.
 */
package com.dorvolio.online.boardgames.account

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online.boardgames.Helpclasses.mail.Mailer
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.Locale

class ActivityForgotPassword : ActivityBaseNew() {
    private var progressDialog: ProgressDialogView? = null

    /**
     * Used as the mail subject suffix: the main app uses a fixed title, and the others use their
     * game name from getGameInfo.
     */
    private fun getGameTitle(): String {
        return if (isMainApp()) "Board Games Online" else this.getGameInfo().getName()
    }

    private fun showMismatch() {
        showToast("Username and e-mail do not match")
    }

    private fun sendReset(username: String, email: String) {
        // Both fields must be non-empty; their format is not checked here.
        if (username.length > 0 && email.length > 0) {
            progressDialog?.showDialog()
            val usernameLower = username.lowercase(Locale.getDefault())
            val userRef = rootRef.child("users").child(usernameLower).child("account")
            userRef.addListenerForSingleValueEvent(ResetLookupListener(this, usernameLower, email))
        } else {
            showToast("Please enter username & email")
        }
    }

    fun getProgressDialog(): ProgressDialogView? {
        return progressDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot_password)

        // rootRef is initialised here, before any lookup in sendReset can use it.
        initRootRef()

        val dialog = ProgressDialogView(this)
        dialog.setTitle(getString(R.string.loading))
        dialog.setCancelable(false)
        dialog.hideButtons()
        progressDialog = dialog

        val btn_back = findViewById<ImageButton>(ViewIds.btn_back)
        btn_back.setOnClickListener { onBackPressed() }

        val btn_send_email = findViewById<Button>(ViewIds.btn_send_email)
        btn_send_email.setOnClickListener {
            sendReset(
                findViewById<EditText>(ViewIds.edt_username).text.toString(),
                findViewById<EditText>(ViewIds.edt_email).text.toString()
            )
        }
    }

    /**
     * A nested class that holds the activity explicitly. It checks isFinishing before touching the
     * dialog, since the callback can arrive after the screen has started closing.
     */
    private class ResetLookupListener(
        private val ctx: ActivityForgotPassword,
        private val username: String,
        private val email: String
    ) : ValueEventListener {

        override fun onDataChange(snapshot: DataSnapshot) {
            if (!ctx.isFinishing) {
                ctx.getProgressDialog()?.dismissDialog()
            }

            val firebaseAccount = snapshot.getValue(Account::class.java)

            if (firebaseAccount != null) {
                val lower = firebaseAccount.username.lowercase(Locale.getDefault())
                // The entered e-mail must belong to the account before its details are mailed
                if (lower == username && email.equals(firebaseAccount.email, ignoreCase = true)) {
                    // The result is set before the mail task runs, so the login screen's toast
                    // reflects the match rather than whether delivery succeeded.
                    ctx.setResult(Activity.RESULT_OK)
                    ctx.runAsync {
                        val m = Mailer("MAIL_USER_PLACEHOLDER", "MAIL_PASSWORD_PLACEHOLDER")
                        m.sendMail(
                            "Your lost password for " + ctx.getGameTitle(),
                            "Here are your account details, store them wisely!\n\nUsername: " + firebaseAccount.username + "\nPassword: " + firebaseAccount.password + "\n\nHappy gaming!",
                            "noreply@app.example",
                            email
                        )
                    }
                    // finish() is called without waiting for the background send.
                    ctx.finish()
                    return
                }
            }

            ctx.showMismatch()
        }

        override fun onCancelled(databaseError: DatabaseError) {
            if (!ctx.isFinishing) {
                ctx.getProgressDialog()?.dismissDialog()
            }
            ctx.showToast(ctx.getString(R.string.no_internet))
        }
    }
}
