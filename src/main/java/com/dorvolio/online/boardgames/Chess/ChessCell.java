package com.dorvolio.online.boardgames.Chess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One square of the coordinate layer over the chess board: the left column shows the rank, the
 * bottom row the file. hasOpening is true when white plays from the bottom.
 */
public class ChessCell extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String rank;
    private String file;

    public ChessCell(Context context) {
        super(context);
        paint.setColor(Color.DKGRAY);
    }

    public void setup(int row, int col, boolean hasOpening) {
        rank = col == 0 ? String.valueOf(hasOpening ? 8 - row : row + 1) : null;
        file = row == 7 ? String.valueOf((char) (hasOpening ? 'a' + col : 'h' - col)) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(getHeight() / 4f);
        if (rank != null) canvas.drawText(rank, getPaddingLeft(), getPaddingTop() + paint.getTextSize(), paint);
        if (file != null) canvas.drawText(file, getWidth() - getPaddingRight() - paint.measureText(file), getHeight() - getPaddingBottom(), paint);
    }
}
