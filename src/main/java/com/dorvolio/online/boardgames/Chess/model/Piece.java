package com.dorvolio.online.boardgames.Chess.model;

/**
 * A piece of the search board. Color 1 is white, 0 black; type 0 king, 1 queen, 2 rook, 3 knight,
 * 4 bishop, 5 pawn.
 */
public final class Piece {
    final int color;
    final int type;

    public Piece(int color, int type) {
        this.color = color;
        this.type = type;
    }
}
