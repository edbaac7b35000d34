/*
 * Tests SudokuBoard's two-player rules on a solved grid with two cells cleared. A right digit is
 * placed and scores its value, and a wrong one is refused, costs its value and still passes the
 * turn. The override flag places a digit without checking it. When the board fills up, the outcome
 * goes to the higher score, and equal scores give a draw. Boards can also be loaded from a string
 * of row-column-value triples.
 */
package com.dorvolio.online.boardgames.Sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import org.junit.Test;

public class SudokuBoardTest {

    /** A solved grid: row r is 1..9 shifted by 3r + r/3. */
    static Integer[][] solved() {
        Integer[][] g = new Integer[9][9];
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) g[r][c] = (r * 3 + r / 3 + c) % 9 + 1;
        return g;
    }

    @Test
    public void rightDigitsScoreWrongOnesCostAndTheFullBoardGoesToTheHigherScore() {
        Integer[][] g = solved();
        g[0][0] = 0;
        // The solution here is 1 at (0, 0) and 8 at (8, 8), since (24 + 2 + 8) % 9 + 1 = 8.
        g[8][8] = 0;
        SudokuBoard b = new SudokuBoard();
        b.loadBoard(g);
        assertTrue(b.isValidMove(0, 0, 1));
        assertFalse(b.isValidMove(0, 0, 2));

        // a wrong digit is not placed, costs its value and still hands the turn over
        assertFalse(b.makeMove(0, 0, 1, 2, true, false));
        assertEquals(0, (int) b.getGrid()[0][0]);
        assertEquals(-2, b.getScore1());
        assertFalse(b.isPlayer1Turn());
        // override (classic mode) places a wrong digit without scoring
        assertTrue(b.copy().makeMove(0, 0, 2, 2, false, true));

        // Player 2 places the right 1 and scores 1, but (8, 8) is still empty, so there is no
        // outcome yet.
        assertTrue(b.makeMove(0, 0, 2, 1, true, false));
        assertNull(b.getOutcome());
        assertTrue(b.makeMove(8, 8, 1, 8, true, false));
        assertTrue(b.isFull());
        // Player 1 ends with -2 + 8 = 6 against player 2's 1, so PLAYER1 wins.
        assertEquals(6, b.getScore1());
        assertEquals(PlayerSide.PLAYER1, b.getOutcome());

        SudokuBoard even = new SudokuBoard();
        // "001" is one triple: row 0, column 0, value 1.
        even.loadBoardString("001");
        assertEquals(1, (int) even.getGrid()[0][0]);
        even.loadBoard(solved());
        even.updateOutcome();
        // A full board reached without any moves leaves both scores at 0, so the outcome is a
        // draw.
        assertEquals(PlayerSide.DRAW, even.getOutcome());
    }
}
