package com.dorvolio.online.boardgames

import androidx.recyclerview.widget.RecyclerView

class PositionSnapHelper : androidx.recyclerview.widget.i_2() {

    /**
     * The target is one step from currentPosition, backward for negative velocityX, clamped to
     * 0..itemCount - 1; for example, 0 with negative velocity stays 0. Returns -1 when snapView is
     * null.
     */
    override fun a(layoutManager: RecyclerView.o, velocityX: Int, velocityY: Int): Int {
        val snapView = c(layoutManager)
        if (snapView != null) {
            val currentPosition = layoutManager.l(snapView)
            val itemCount = layoutManager.j()
            var direction = -1
            if (layoutManager.a()) {
                direction = if (velocityX < 0) currentPosition - 1 else currentPosition + 1
            }
            return Math.min(itemCount - 1, Math.max(direction, 0))
        }

        return -1
    }
}
