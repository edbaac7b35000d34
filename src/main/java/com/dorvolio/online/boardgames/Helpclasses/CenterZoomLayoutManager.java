package com.dorvolio.online.boardgames.Helpclasses;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CenterZoomLayoutManager extends LinearLayoutManager {
    private final float shrinkFactor = 0.4f;
    private Function1<? super String, Unit> selectionListener;
    private final float zoneFraction = 0.9f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.selectionListener = this.selectionListener;
    }

    /**
     * After super.scrollHorizontallyBy scrolls, each child is rescaled by its distance from midpoint.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns 0 and skips scrolling whenever getOrientation() is nonzero.
        if (getOrientation() != 0) {
            return 0;
        }
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Example: if getWidth() is 1000, midpoint is 500 and zoneEnd is 450. A child centred 225 away
        // gets scale 1 - 0.4 × 0.5 = 0.8. At 450 or farther it gets 0.6.
        float midpoint = ((float) getWidth()) / 2.0f;
        float zoneEnd = this.zoneFraction * midpoint;
        float minScale = 1.0f - this.shrinkFactor;
        int childCount = getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = getChildAt(i);
            // Shrink linearly with distance from the center, down to minScale at the zone edge.
            float scale = (minScale - 1.0f) * ((Math.min(zoneEnd, (float) Math.abs(midpoint - ((((float) getDecoratedRight(child)) + ((float) getDecoratedLeft(child))) / 2.0f))) - 0.0f) / (zoneEnd - 0.0f)) + 1.0f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            i++;
        }
        return scrolled;
    }
}
