/*
 * Unit tests for GameBoard winner detection and undo. drop() builds a fresh board from one
 * player's discs, and each disc stacks on its column. The tests check four in a row horizontally,
 * vertically and on both diagonals, check that three are not enough, check that a full board
 * without four is a draw, and check that undo removes only the last disc.
 */
package com.dorvolio.online.boardgames.Connect4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorvolio.online.boardgames.Helpclasses.GameBoard;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import org.junit.Test;

public class GameBoardTest {

    /** Drops the player's discs in the given columns, each on top of what is there. */
    static GameBoard drop(int player, int... columns) {
        GameBoard b = new GameBoard();
        for (int c : columns) b.dropPiece(player, c);
        return b;
    }

    @Test
    public void fourInARowWinsInEveryDirectionThreeDoNot() {
        // Three in a row (columns 0 to 2) has no winner yet.
        assertNull(drop(1, 0, 1, 2).getWinner());
        assertEquals(PlayerSide.PLAYER1, drop(1, 3, 4, 5, 6).getWinner());
        assertEquals(PlayerSide.PLAYER2, drop(2, 6, 6, 6, 6).getWinner());
        // stairs rising to the right, and to the left
        assertEquals(PlayerSide.PLAYER1, drop(1, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3).getWinner());
        assertEquals(PlayerSide.PLAYER2, drop(2, 6, 5, 5, 4, 4, 4, 3, 3, 3, 3).getWinner());
    }

    @Test
    public void aFullBoardWithoutFourIsADrawAndUndoTakesTheLastDiscBack() {
        GameBoard b = new GameBoard();
        for (int c = 0; c < 7; c++)
            for (int r = 5; r >= 0; r--) b.dropPiece(1 + (r / 3 + c) % 2, c);
        assertEquals(PlayerSide.DRAW, b.getWinner());
        // Once every column is full, column 3 no longer accepts a disc.
        assertFalse(b.isValidColumn(3));
        b.undo();
        assertNull(b.getWinner());

        GameBoard u = drop(1, 2, 2);
        u.undo();
        assertEquals(1, u.countPieces());
        assertEquals(1, (int) u.getBoard()[5][2]);
    }
}
