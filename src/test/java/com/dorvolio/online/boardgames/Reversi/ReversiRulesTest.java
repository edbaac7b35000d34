/*
 * Checks the Reversi rules on ReversiGameState alone: the moves found on the opening board, discs
 * turned in every direction, squares that turn nothing, passing, the end of the game with its
 * winner, and undo. Positions are built by writing 1 for Black and 2 for White into getBoard() and
 * then calling nextTurn() before the state is used, as each hand-built test here does.
 */
package com.dorvolio.online.boardgames.Reversi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import kotlin.Pair;
import org.junit.Test;

import java.util.Arrays;

public class ReversiRulesTest {

    @Test
    public void openingGivesPlayerOneFourMovesAndAMoveHandsTheTurnOver() {
        ReversiGameState s = new ReversiGameState();
        s.setUpBoard();
        assertTrue(s.isPlayerTurn());
        // Valid moves are listed in row order, and for (3,2) the only disc turned is (3,3).
        assertEquals(Arrays.asList(new Pair<>(2, 3), new Pair<>(3, 2), new Pair<>(4, 5), new Pair<>(5, 4)), s.getValidMoves());
        assertEquals(Arrays.asList(new Pair<>(3, 3)), s.getFlippedDiscs()[3][2]);

        // After Black's move Black has 4 discs to White's 1, and the turn passes to player 2.
        s.makeMove(1, 3, 2);
        assertEquals(1, s.getBoard()[3][3]);
        assertEquals(4, s.getPlayer1Score());
        assertEquals(1, s.getPlayer2Score());
        assertEquals(2, s.getCurrentPlayer());
        assertNull(s.getWinner());
    }

    @Test
    public void aMoveTurnsDiscsInAllEightDirections() {
        ReversiGameState s = new ReversiGameState();
        int[][] b = s.getBoard();
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if (dx != 0 || dy != 0) {
                    // Each of the eight neighbours of (3,3) gets a white disc with a black one
                    // just beyond it, so the empty centre turns all eight.
                    b[3 + dx][3 + dy] = 2;
                    b[3 + 2 * dx][3 + 2 * dy] = 1;
                }
        s.nextTurn();
        assertEquals(8, s.getFlippedDiscs()[3][3].size());

        s.makeMove(1, 3, 3);
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                assertEquals(1, b[3 + dx][3 + dy]);
        // All nine cells are Black, which leaves White with no discs.
        assertEquals(0, s.getPlayer2Score());
    }

    @Test
    public void noMoveWithoutATurn() {
        ReversiGameState s = new ReversiGameState();
        int[][] b = s.getBoard();
        // two white discs running to the edge with no black disc beyond them
        b[0][1] = 2;
        b[0][2] = 2;
        // a black disc behind a white one: the only move is beyond the white one
        b[7][7] = 1;
        b[6][6] = 2;
        s.nextTurn();
        assertFalse(s.isValidMove(0, 0));
        // (0,0) and (0,3) sit at the two ends of the white pair with no black disc to close it,
        // and (6,6) is taken; only (5,5) closes (6,6) against (7,7).
        assertFalse(s.isValidMove(0, 3));
        assertFalse(s.isValidMove(6, 6));
        assertTrue(s.getFlippedDiscs()[0][0].isEmpty());
        assertEquals(Arrays.asList(new Pair<>(5, 5)), s.getValidMoves());
    }

    @Test
    public void aSideWithNoMovePassesAndTheGameEndsWhenNeitherCanMove() {
        ReversiGameState s = new ReversiGameState();
        int[][] b = s.getBoard();
        b[0][1] = 2;
        b[0][2] = 1;
        b[7][0] = 1;
        b[7][1] = 2;
        s.nextTurn();

        s.makeMove(1, 0, 0);
        // white's only disc cannot be reached by a move of white's: black plays again
        assertEquals(1, s.getCurrentPlayer());
        assertEquals(Arrays.asList(new Pair<>(7, 2)), s.getValidMoves());
        assertNull(s.getWinner());

        // (7,2) turns (7,1), so all six discs are Black and neither side can move, and player 1
        // wins.
        s.makeMove(1, 7, 2);
        assertEquals(PlayerSide.PLAYER1, s.getWinner());
        assertEquals(6, s.getPlayer1Score());

        // Each undo steps back one move: the first brings (7,1) back to White, the second restores
        // row 0, and a third, with no moves left, returns false.
        assertTrue(s.undo());
        assertNull(s.getWinner());
        assertEquals(2, s.getBoard()[7][1]);
        assertTrue(s.undo());
        assertArrayEquals(new int[]{0, 2, 1, 0, 0, 0, 0, 0}, s.getBoard()[0]);
        assertTrue(s.isValidMove(0, 0));
        assertFalse(s.undo());
    }

    @Test
    public void moreDiscsWinAndEqualCountsDraw() {
        ReversiGameState s = new ReversiGameState();
        // One disc each and no move for either side gives a draw; two White discs against one
        // Black gives player 2 the win.
        s.getBoard()[0][0] = 1;
        s.getBoard()[7][7] = 2;
        s.nextTurn();
        assertEquals(PlayerSide.DRAW, s.getWinner());

        s = new ReversiGameState();
        s.getBoard()[0][0] = 2;
        s.getBoard()[7][7] = 2;
        s.getBoard()[0][7] = 1;
        s.nextTurn();
        assertEquals(PlayerSide.PLAYER2, s.getWinner());
    }
}
