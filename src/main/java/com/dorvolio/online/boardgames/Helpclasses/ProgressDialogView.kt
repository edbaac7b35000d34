/*
 * Wraps a custom layout in a Dialog to show a progress message, an image that moves up and down,
 * and an optional negative button. The view inflates its layout into itself and becomes the whole
 * content of the dialog. Callers set text and buttons through setupDialog, hideButtons or
 * setTitle, then call showDialog, and later call dismissDialog, which stops the animation before
 * closing. showDialog needs the context to be an ActivityBaseNew, because the image resource comes
 * from its game info.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

class ProgressDialogView constructor(context: Context, attributeSet: AttributeSet?=null, defStyle: Int=0) : LinearLayout(context,attributeSet,defStyle){
    private val dialog: Dialog
    internal var anim: Animation
    init{
        LayoutInflater.from(context).inflate(R.layout.view_progressdialog,this)
        dialog= Dialog(context, R.style.DialogStyle)

        dialog.setContentView(this)
        // The transparent window background means only the inflated layout's own drawing is
        // visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Moves the image from 0 to 100 pixels down over 600 ms and back again, repeating until
        // dismissDialog clears it.
        anim = TranslateAnimation(0.toFloat(), 0.toFloat(), 0.toFloat(), 100.toFloat())
        anim.setDuration(600)
        anim.repeatMode = Animation.REVERSE

        anim.repeatCount = Animation.INFINITE
    }
    fun dismissDialog(){
        findViewById<ImageView>(ViewIds.imgProgressDisc)?.clearAnimation()
        // Dismisses only while the dialog is showing, and ignores any exception that dismiss
        // throws.
        if(isDialogShowing()) try{dialog.dismiss()} catch(e: Exception){}
    }
    /**
     * Always hides the positive button. If negativeClick is null, tapping the negative button does
     * nothing, and the tap does not close the dialog by itself.
     */
    fun setupDialog(title: String, negativeText: String, negativeClick:(() -> Unit)?){
        findViewById<TextView>(ViewIds.txtDialogTitle)?.text = title
        findViewById<Button>(ViewIds.btnNegative)?.text = negativeText
        findViewById<Button>(ViewIds.btnNegative)?.setOnClickListener(NegativeClickListener(negativeClick))
        findViewById<Button>(ViewIds.btnPositive)?.visibility = View.GONE

    }
    fun hideButtons(){
        findViewById<LinearLayout>(ViewIds.llButtons)?.visibility = View.GONE
    }
    fun hidePositiveButton(){
        findViewById<Button>(ViewIds.btnPositive)?.visibility = View.GONE
    }
    fun isDialogShowing():Boolean{
        return dialog.isShowing
    }
    fun showDialog(){
        findViewById<ImageView>(ViewIds.imgProgressDisc).setImageResource((context as ActivityBaseNew).getGameInfo().level)
        findViewById<ImageView>(ViewIds.imgProgressDisc).startAnimation(anim)
        dialog.show()
    }
    fun setCancelable(cancelable: Boolean){
        dialog.setCancelable(cancelable)
    }

    fun setTitle(dialogTitle: String){
        findViewById<TextView>(ViewIds.txtDialogTitle).text = dialogTitle
    }


    private class NegativeClickListener(private val negativeClick:(() -> Unit)?) : View.OnClickListener{
        override fun onClick(view: View?) {
            negativeClick?.invoke()
        }
    }

}
