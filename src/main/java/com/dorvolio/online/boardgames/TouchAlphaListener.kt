/*
 * Dims a touched view to half opacity on press and restores it on release or cancel. It returns
 * false, so the view's own touch and click handling still run. TOUCH_LISTENER is one shared
 * instance.
 */
package com.dorvolio.online.boardgames

import android.view.MotionEvent
import android.view.View

class TouchAlphaListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            v.alpha = 0.5f
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            v.alpha = 1.0f
        }
        return false
    }

    companion object {
        val TOUCH_LISTENER = TouchAlphaListener()
    }
}
