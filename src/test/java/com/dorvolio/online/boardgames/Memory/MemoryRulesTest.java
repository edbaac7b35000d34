/*
 * Exercises the memory game model without an Android runtime: a fixed layout loaded from a
 * position string, turns of two flips, scoring, turn passing and the winner. loaded() builds a
 * board where cells 2i-2 and 2i-1 hold pair i, so the outcome of every turn is known in advance.
 * turn() does what the screens do and turns a miss back before the next turn starts. A shuffled
 * board is checked only for its pair count.
 */
package com.dorvolio.online.boardgames.Memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MemoryRulesTest {

    /** Value i on cells 2i-2 and 2i-1, counted row by row over 6 rows of 5. */
    private static MemoryGame loaded() {
        StringBuilder board = new StringBuilder();
        // Each cell k writes its row k/5 and then its column k%5, so the string lists all 30 cells
        // in order; k = 7, for example, adds "12".
        for (int k = 0; k < 30; k++) board.append(k / 5).append(k % 5);
        MemoryGame game = new MemoryGame();
        game.loadBoard(board.toString());
        return game;
    }

    /** Player {@code player} turns cells k1 and k2 (row by row); a miss is turned back as the screens do. */
    private static boolean turn(MemoryGame game, int player, int k1, int k2) {
        game.flipCard(player, k1 / 5, k1 % 5);
        boolean matched = game.flipCard(player, k2 / 5, k2 % 5);
        // Only a miss is turned back; the two cards of a pair stay open.
        if (!matched) game.undoPendingFlips();
        return matched;
    }

    @Test
    public void aPairScoresAndKeepsTheTurnAMissTurnsBackAndPassesIt() {
        MemoryGame game = loaded();
        assertTrue(turn(game, 1, 0, 1));
        assertEquals(1, game.getScore1());
        assertTrue(game.isPlayer1Turn());
        assertFalse(game.notRevealed(0, 1));

        // Cells 2 and 5, (0,2) and (1,0), belong to pairs 2 and 3, so this is a miss. The turn
        // passes to player 2 at once, but both cards stay face up until undoPendingFlips.
        game.flipCard(1, 0, 2);
        assertFalse(game.flipCard(1, 1, 0));
        assertFalse(game.isPlayer1Turn());
        assertEquals(1, game.getScore1());
        game.undoPendingFlips();
        assertTrue(game.notRevealed(0, 2));
        assertTrue(game.notRevealed(1, 0));
        assertNull(game.getFirstPick());

        assertTrue(turn(game, 2, 2, 3));
        assertEquals(1, game.getScore2());
        assertEquals(2, game.getCurrentPlayer());
    }

    @Test
    public void theGameEndsWhenAllCardsAreOpenAndTheHigherScoreWins() {
        MemoryGame game = loaded();
        // Player 1 takes the seven pairs on cells 0 to 13 and then misses with cell 14 of pair 8
        // and cell 16 of pair 9, which hands the turn over.
        for (int i = 0; i < 7; i++) assertTrue(turn(game, 1, 2 * i, 2 * i + 1));
        assertFalse(turn(game, 1, 14, 16));
        // Player 2 takes the remaining eight pairs on cells 14 to 29. No winner exists until the
        // last card is open, and then 8 beats 7.
        for (int i = 7; i < 15; i++) {
            assertNull(game.getWinner());
            assertTrue(turn(game, 2, 2 * i, 2 * i + 1));
        }
        assertEquals(7, game.getScore1());
        assertEquals(8, game.getScore2());
        assertEquals(PlayerSide.PLAYER2, game.getWinner());
    }

    @Test
    public void aShuffledBoardHoldsFifteenPairs() {
        MemoryGame game = new MemoryGame();
        game.shuffleBoard();
        Map<Integer, Integer> faces = new HashMap<>();
        // merge counts how often each face appears; 15 distinct faces seen twice each fill all 30
        // cells.
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 5; c++) faces.merge(game.getCardImage(r, c), 1, Integer::sum);
        assertEquals(15, faces.size());
        for (int count : faces.values()) assertEquals(2, count);
    }
}
