/*
 * Dismisses its dialog on any click; used for the how-to-play close button.
 */
package com.dorvolio.online.boardgames

import android.app.Dialog
import android.view.View

class DismissOnClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
