/*
 * Snap helper that moves a horizontal list at most one item per fling. From the snapped view's
 * position, negative X velocity targets the previous item, otherwise the next.
 */
package com.dorvolio.online.boardgames

import androidx.recyclerview.widget.RecyclerView

class PositionSnapHelper : androidx.recyclerview.widget.LinearSnapHelper() {

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val snapView = findSnapView(layoutManager)
        if (snapView != null) {
            val currentPosition = layoutManager.getPosition(snapView)
            val itemCount = layoutManager.itemCount
            var direction = -1
            if (layoutManager.canScrollHorizontally()) {
                direction = if (velocityX < 0) currentPosition - 1 else currentPosition + 1
            }
            // Without horizontal scrolling, direction stays -1 and clamps to 0. At position 0 with
            // 5 items, a backward fling gives -1, which is clamped to 0. With no snap view the
            // result is -1.
            return Math.min(itemCount - 1, Math.max(direction, 0))
        }

        return -1
    }
}
