/*
 * Draws a pie-style progress disc: a full white disc, a green wedge for the filled fraction
 * starting at the top and running clockwise, and a thin black outline. Each constructor calls
 * initPaints, so the paints and rects exist before the first onDraw. setPercentage takes a value
 * from 0 to 100, stores it as a fraction and requests a redraw. setPercent stores a fraction
 * directly without requesting one.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorvolio.online3d.classic.R;

public final class PercentView extends View {
    public Paint bgpaint;
    /**
     * A fraction where 1.0 fills the whole circle and 0 draws no wedge.
     */
    private float percent;
    public Paint paint;
    public RectF rect;
    public Paint strokePaint;
    public RectF strokeRect;

    public PercentView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Creates the three paints and the two RectF objects that onDraw refills on every frame
     * instead of allocating new ones.
     */
    private final void initPaints() {
        this.paint = new Paint();
        this.paint.setColor(getContext().getResources().getColor(R.color.green_profile));
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.bgpaint = new Paint();
        this.bgpaint.setColor(getContext().getResources().getColor(R.color.white));
        this.bgpaint.setAntiAlias(true);
        this.bgpaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(getContext().getResources().getColor(R.color.black));
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Two pixels wide; the inset in onDraw keeps this outline inside the view's edges.
        this.strokePaint.setStrokeWidth(2.0f);
        this.rect = new RectF();
        this.strokeRect = new RectF();
    }

    public final Paint getBgpaint() {
        return this.bgpaint;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final float getPercent() {
        return this.percent;
    }

    public final RectF getRect() {
        return this.rect;
    }

    public final Paint getStrokePaint() {
        return this.strokePaint;
    }

    public final RectF getStrokeRect() {
        return this.strokeRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float origin = (float) 0;
        // The disc is a square with side equal to the width, and the height is never read. In a
        // view shorter than it is wide, the lower part of the disc lies below the view's bottom
        // edge.
        this.rect.set(origin, origin, (float) (width + 0), (float) (0 + width));
        // On the canvas, -90 degrees is the top and angles grow clockwise. A 360-degree sweep with
        // useCenter draws the whole background disc.
        canvas.drawArc(this.rect, -90.0f, 360.0f, true, this.bgpaint);
        float currentPercent = this.percent;
        // A value of zero skips the wedge. For example, 0.25 gives a sweep of 90, a quarter wedge
        // from the top to the 3 o'clock position.
        if (((double) currentPercent) != 0.0d) {
            float sweep = (float) 360 * currentPercent;
            canvas.drawArc(this.rect, -90.0f, sweep, true, this.paint);
        }
        float inset = (float) 1;
        float strokeStart = origin + inset;
        // Insets the outline rectangle by 1 pixel on every side; with width 100 it spans 1 to 99.
        this.strokeRect.set(strokeStart, strokeStart, (float) ((width + 0) - 1), (float) ((width + 0) - 1));
        // useCenter is false, so only the rim is stroked, with no lines to the center.
        canvas.drawArc(this.strokeRect, -90.0f, 360.0f, false, this.strokePaint);
    }

    public final void setBgpaint(Paint bgpaint) {
        this.bgpaint = bgpaint;
    }

    public final void setPaint(Paint paint) {
        this.paint = paint;
    }

    public final void setPercent(float percent) {
        // Does not call invalidate, so the new value shows only at the next redraw.
        this.percent = percent;
    }

    // Takes a value from 0 to 100 and stores it as a fraction before redrawing.
    public final void setPercentage(float percentage) {
        // For example, 75 becomes 0.75, which onDraw turns into a 270-degree wedge.
        this.percent = percentage / ((float) 100);
        invalidate();
    }

    public final void setRect(RectF rect) {
        this.rect = rect;
    }

    public final void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    public final void setStrokeRect(RectF strokeRect) {
        this.strokeRect = strokeRect;
    }

    public PercentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    public PercentView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaints();
    }
}
