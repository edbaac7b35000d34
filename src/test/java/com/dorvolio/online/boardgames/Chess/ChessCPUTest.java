/*
 * Plays one move against the computer on the chess screen under Robolectric, after storing a
 * player name and the current game in the default shared preferences. The test taps e2 and then e4
 * and idles the main looper so the computer can reply. It then works out which black replies were
 * possible by replaying e4 on a copy of the starting state, and checks that the computer's reply
 * matches one of them. Finally it checks that white is to move with the clock running, and that
 * one press of undo brings back the starting board.
 */
package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online3d.classic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChessCPUTest {

    @Test
    public void theComputerAnswersWithALegalMoveAndUndoTakesTheExchangeBack() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "me").putString("currentGame", "Chess").commit();
        ChessCPU cpu = Robolectric.buildActivity(ChessCPU.class).setup().get();
        // Copied before any tap, so it keeps the starting position for both the replay below and
        // the undo check at the end.
        ChessGameState start = cpu.getGameState().copy();
        // e2-e4, tapped on the board.
        cpu.getBoardImage(6, 4).performClick();
        cpu.getBoardImage(4, 4).performClick();
        // Three seconds of main-looper time let the computer's delayed reply run before the board
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Integer[][] board = cpu.getGameState().getBoard();
        // The pawn from [6][4], code 1, must now stand on [4][4].
        assertEquals(1, (int) board[4][4]);
        // Exactly one black piece left its square, by a move black could legally make after e4.
        ChessGameState afterE4 = start.copy();
        Move e4 = new Move(6, 4, 4, 4, true);
        afterE4.registerMove(e4);
        afterE4.applyMove(e4, null);
        int answers = 0;
        // Each listed black reply is applied by hand as a plain from-to shift on a fresh copy.
        // Only valid replies whose result equals the real board are counted.
        for (Move m : afterE4.getOpponentMoves()) {
            Integer[][] b = afterE4.getBoardCopy();
            b[m.getToY()][m.getToX()] = b[m.getFromY()][m.getFromX()];
            b[m.getFromY()][m.getFromX()] = 0;
            if (m.isValid() && Arrays.deepEquals(b, board)) answers++;
        }
        assertEquals(1, answers);
        assertTrue(cpu.isFirstPlayerSide() && cpu.getTimerRunning());
        // Undo takes back both the computer's reply and e4, not just the last move.
        cpu.findViewById(R.id.btn_undo).performClick();
        assertTrue(Arrays.deepEquals(start.getBoard(), cpu.getGameState().getBoard()));
    }
}
