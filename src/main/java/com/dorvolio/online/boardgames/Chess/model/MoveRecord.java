/*
 * The move findBestMove returns: the Square the piece leaves and the Square it reaches, each given
 * by column and row.
 */
package com.dorvolio.online.boardgames.Chess.model;

public final class MoveRecord {
    private final Square startPosition;
    private final Square destPosition;

    public MoveRecord(Square startPosition, Square destPosition) {
        this.startPosition = startPosition;
        this.destPosition = destPosition;
    }

    public final Square getStartPosition() {
        return this.startPosition;
    }

    public final Square getDestPosition() {
        return this.destPosition;
    }
}
