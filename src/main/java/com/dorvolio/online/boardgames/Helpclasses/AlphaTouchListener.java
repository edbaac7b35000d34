package com.dorvolio.online.boardgames.Helpclasses;

import android.view.MotionEvent;
import android.view.View;

// Dims a button to half opacity while pressed and restores it on release or cancel.
final class AlphaTouchListener implements View.OnTouchListener {
    public static final AlphaTouchListener INSTANCE = new AlphaTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 0, 1 and 3 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
        if (motionEvent.getAction() == 0) {
            view.setAlpha(0.5f);
        }
        if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
            view.setAlpha(1.0f);
        }
        // Returning false leaves the event unconsumed, so click listeners still fire.
        return false;
    }
}
