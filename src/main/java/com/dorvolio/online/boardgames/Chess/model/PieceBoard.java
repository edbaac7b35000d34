package com.dorvolio.online.boardgames.Chess.model;

/**
 * The board the search plays on, indexed [x][y] (column, then row), null for empty squares.
 */
public final class PieceBoard {
    Piece[][] pieces = new Piece[8][8];
    /**
     * Kept per color (0 black, 1 white); the search itself does not castle.
     */
    final boolean[] kingMoved = new boolean[2];
    final boolean[] rookMoved = new boolean[2];

    public final void setPieces(Piece[][] pieces) {
        this.pieces = pieces;
    }

    public final void setKingMoved(int color, boolean moved) {
        this.kingMoved[color] = moved;
    }

    public final void setRookMoved(int color, boolean moved) {
        this.rookMoved[color] = moved;
    }
}
