/*
 * Plays Fool's Mate on the two-player chess screen by tapping the source square and then the
 * target square for each side in turn. It then checks that black's queen (code 23) stands on h4,
 * that PLAYER2 is the winner and that the game has ended.
 */
package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChessMultiplayerTest {

    @Test
    public void bothSidesMoveInTurnUntilFoolsMateEndsTheGame() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "me").putString("currentGame", "Chess").commit();
        ChessMultiplayer game = Robolectric.buildActivity(ChessMultiplayer.class).setup().get();
        // f3, e5, g4, Qh4 mate.
        int[][] moves = {{6, 5, 5, 5}, {1, 4, 3, 4}, {6, 6, 4, 6}, {0, 3, 4, 7}};
        for (int[] m : moves) {
            game.getBoardImage(m[0], m[1]).performClick();
            game.getBoardImage(m[2], m[3]).performClick();
            // Two seconds of looper time after each move let it finish before the other side taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(23, (int) game.getCurrentState().getBoard()[4][7]);
        assertEquals(PlayerSide.PLAYER2, game.getCurrentState().getWinner());
        assertTrue(game.getGameEnded());
    }
}
