package com.dorvolio.online.boardgames.Chess;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the pieces taken so far in the chosen piece style: the black pieces white has taken in
 * the first row, the white ones black has taken in the second.
 */
public final class ChessCaptureView extends LinearLayout {
    private String skinType = "";
    private ChessGameState gameState;

    public ChessCaptureView(Context context) {
        this(context, null);
    }

    public ChessCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setSkinType(String skinType) {
        this.skinType = skinType;
        updateCaptures(this.gameState);
    }

    public final void updateCaptures(ChessGameState gameState) {
        this.gameState = gameState;
        removeAllViews();
        if (gameState == null) {
            return;
        }
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout takenByWhite = new LinearLayout(getContext());
        LinearLayout takenByBlack = new LinearLayout(getContext());
        for (int piece : gameState.getCapturedPieces()) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(gameState.getPieceDrawable(piece, this.skinType));
            (gameState.isOpponentPiece(piece) ? takenByWhite : takenByBlack).addView(image, new LayoutParams(size, size));
        }
        addView(takenByWhite);
        addView(takenByBlack);
    }
}
