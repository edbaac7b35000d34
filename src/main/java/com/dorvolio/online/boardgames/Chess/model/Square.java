package com.dorvolio.online.boardgames.Chess.model;

/**
 * A square of the search board: x is the column, y the row (0 at the top, black's side).
 */
public final class Square {
    private final int x;
    private final int y;

    public Square(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }
}
