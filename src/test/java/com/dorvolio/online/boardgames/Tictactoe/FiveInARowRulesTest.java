/*
 * Tests win detection in GameState's five-in-a-row game. winnerAfter plays one player's stones in
 * the given order, requires no winner after any of the first four, and returns the winner after
 * the whole line. The tests cover lines along rows, columns and both diagonals that reach
 * coordinates 0 and 11. They also check a run that goes past the end of a row and a run that the
 * other player's stone blocks.
 */
package com.dorvolio.online.boardgames.Tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import org.junit.Test;

public class FiveInARowRulesTest {

    private static PlayerSide winnerAfter(int player, int[][] line) {
        GameState s = new GameState();
        for (int i = 0; i < line.length; i++) {
            s.makeMove(player, line[i][0], line[i][1]);
            // Only the fifth stone may complete the line, so any earlier winner fails the test.
            if (i < 4) assertNull(s.getWinner());
        }
        return s.getWinner();
    }

    @Test
    public void fiveInARowWinsInRowsColumnsAndBothDiagonalsUpToTheEdge() {
        assertEquals(PlayerSide.PLAYER1, winnerAfter(1, new int[][]{{11, 7}, {11, 8}, {11, 9}, {11, 10}, {11, 11}}));
        assertEquals(PlayerSide.PLAYER2, winnerAfter(2, new int[][]{{7, 0}, {8, 0}, {9, 0}, {10, 0}, {11, 0}}));
        assertEquals(PlayerSide.PLAYER1, winnerAfter(1, new int[][]{{7, 7}, {8, 8}, {9, 9}, {10, 10}, {11, 11}}));
        // This diagonal runs up to the right and ends at row 0, column 11.
        assertEquals(PlayerSide.PLAYER1, winnerAfter(1, new int[][]{{4, 7}, {3, 8}, {2, 9}, {1, 10}, {0, 11}}));
        assertEquals(PlayerSide.PLAYER1, winnerAfter(1, new int[][]{{11, 0}, {10, 1}, {9, 2}, {8, 3}, {7, 4}}));
        // A line does not run on past the edge into the next row, nor count the other player's stones.
        assertNull(winnerAfter(1, new int[][]{{0, 9}, {0, 10}, {0, 11}, {1, 0}, {1, 1}}));
        GameState s = new GameState();
        // Player 1's four stones at (5, 0) to (5, 3) are cut off by player 2's stone at (5, 4), so
        // no one wins.
        for (int c = 0; c < 4; c++) s.makeMove(1, 5, c);
        s.makeMove(2, 5, 4);
        assertNull(s.getWinner());
    }
}
