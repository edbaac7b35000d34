/*
 * Plays Reversi through the three screens under Robolectric (against the computer, two players on
 * one device, and online) and reads the board from the images on its cells. The choreographer is
 * paused and the main looper is moved by hand in 100 ms steps, so flip animations, the computer's
 * delayed answer and toasts appear at known times. Several tests put a hand-built ReversiGameState
 * into the screen's currentState before the first tap, so that a pass or the end of the game comes
 * within one or two moves. The online test writes the opponent's answer into the Firebase Realtime
 * Database and reads the sent move back from it.
 */
package com.dorvolio.online.boardgames.Reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.Helpclasses.Update;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReversiModesTest {

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "host").putString("currentGame", "Reversi").commit();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
        // frames only as the test moves the clock, or the flips and the top field's clock would run it on
        ShadowChoreographer.setPaused(true);
    }

    // in steps, as a frame's layout pass can hold back the messages behind it until the step ends
    private static void idle(long millis) {
        // The clock always moves in whole 100 ms steps: idle(1100) takes 11 steps, and any smaller
        // remainder still costs a full step.
        for (long t = 0; t < millis; t += 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int image(ReversiCPU a, int i, int j) {
        // Returns the resource id of the drawable now on the cell, for comparison with the disc
        // and indicator resources.
        return shadowOf(a.getBoardImage(i, j).getDrawable()).getCreatedFromResId();
    }

    // A position where Black's only move is (2,3), White's only answer (2,5), after which Black
    // cannot move and White plays (3,2).
    private static ReversiGameState passPosition() {
        ReversiGameState s = new ReversiGameState();
        int[][] b = s.getBoard();
        b[0][3] = 2; b[0][5] = 1; b[0][7] = 1; b[1][4] = 2; b[2][6] = 2;
        s.nextTurn();
        return s;
    }

    @Test
    public void computerAnswersTheMoveWithTheFlipAndHandsTheTurnBack() {
        ReversiCPU a = Robolectric.buildActivity(ReversiCPU.class).setup().get();
        // The opening board marks valid moves with the indicator, among them (2,3) and (5,4).
        assertEquals(R.drawable.ic_indicator_valid, image(a, 2, 3));
        assertEquals(R.drawable.ic_indicator_valid, image(a, 5, 4));

        a.getBoardImage(2, 3).performClick();
        assertEquals(R.drawable.ic_player1_reversi, image(a, 2, 3));
        // Once the person has moved, the clock stops while the computer's turn runs.
        assertFalse(a.getTimerRunning());
        idle(600);
        assertEquals(R.drawable.ic_player1_reversi, image(a, 3, 3)); // turned halfway through the flip

        // Black's move leaves 4 discs to 1. White places one disc and turns one back, which gives
        // 3 to 3; the turn, the clock and the score label then return to the person.
        idle(2500);
        // every answer of White's to this opening turns one disc
        assertEquals(3, a.getCurrentState().getPlayer1Score());
        assertEquals(3, a.getCurrentState().getPlayer2Score());
        assertTrue(a.getCurrentState().isPlayerTurn());
        assertTrue(a.getTimerRunning());
        assertEquals("3", ((TextView) a.findViewById(ViewIds.img_color_player1)).getText().toString());
    }

    @Test
    public void undoAfterThePersonPassedGoesBackToThePersonsMove() {
        ReversiCPU a = Robolectric.buildActivity(ReversiCPU.class).setup().get();
        a.currentState = passPosition();
        a.getBoardImage(2, 3).performClick();
        // 4000 ms covers White's answer (2,5), the pass toast for Black and White's second move
        // (3,2).
        idle(4000);
        assertEquals("You have no valid moves, CPU plays again", ShadowToast.getTextOfLatestToast());
        assertEquals(2, a.getCurrentState().getBoard()[3][2]);
        assertTrue(a.getCurrentState().isPlayerTurn());

        // Undo goes back past both of White's moves and the person's own, so (2,3) is empty, shown
        // as valid again, and it is the person's turn.
        a.findViewById(ViewIds.btn_undo).performClick();
        assertTrue(a.getCurrentState().isPlayerTurn());
        assertEquals(0, a.getCurrentState().getBoard()[2][3]);
        assertEquals(R.drawable.ic_indicator_valid, image(a, 2, 3));
    }

    @Test
    public void twoPlayersTakeTurnsAndTheLastMoveShowsTheResult() {
        ReversiMultiplayer a = Robolectric.buildActivity(ReversiMultiplayer.class).setup().get();
        ReversiGameState s = new ReversiGameState();
        // This is the pass position from ReversiRulesTest: Black's (0,0) leaves White no move, so
        // Black plays again at (7,2), after which neither side can move and Black wins.
        s.getBoard()[0][1] = 2; s.getBoard()[0][2] = 1; s.getBoard()[7][0] = 1; s.getBoard()[7][1] = 2;
        s.nextTurn();
        a.currentState = s;

        a.getBoardImage(0, 0).performClick();
        idle(1100);
        assertEquals("White has no valid moves", ShadowToast.getTextOfLatestToast());
        // After White's pass, the clock keeps running for Black's second move.
        assertTrue(a.getTimerRunning());
        a.getBoardImage(7, 2).performClick();
        idle(1100);
        assertTrue(a.getGameEnded());
        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        assertEquals("Black " + a.getString(R.string.won), message.getText().toString());
    }

    @Test
    public void onlineMovesGoOutAndComeInAsRowAndColumn() {
        // The host is player 1 here, since isPlayer2 is false; idle(1600) lets the screen finish
        // starting before the first move.
        ActivityBaseNew.Companion.setCurrentGameId("host");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReversiOnline.class)
                .putExtra("isPlayer2", false).putExtra("opponentId", "guest");
        ReversiOnline a = Robolectric.buildActivity(ReversiOnline.class, intent).setup().get();
        idle(1600);
        DatabaseReference game = ActivityBaseNew.Companion.getRootRef2().child("host");

        a.getBoardImage(2, 3).performClick();
        final Object[] sent = new Object[1];
        // The listener is added after the click and reads the value written there during the idle
        // below: the move as a row and a column.
        game.child("p1id").child("update").child("updateData").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { sent[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        idle(1100);
        assertEquals(Arrays.asList(2L, 3L), sent[0]);
        // After its own move the host waits for the answer, so its clock stops.
        assertFalse(a.getTimerRunning());

        // the opponent's client answers with White's (2,2)
        game.child("p2id").child("update").setValue(new Update("guest", "host", "turn", Arrays.asList(2, 2)));
        idle(1500);
        // Black's (2,3) had turned (3,3); White's (2,2) turns it back along the diagonal, so (3,3)
        // is 2 again.
        assertEquals(2, a.getCurrentState().getBoard()[3][3]);
        assertTrue(a.getTimerRunning());
        // The host's first valid move now shows the indicator, and the host's clock runs again.
        kotlin.Pair<Integer, Integer> move = a.getCurrentState().getValidMoves().get(0);
        assertEquals(R.drawable.ic_indicator_valid, image(a, move.getFirst(), move.getSecond()));
    }
}
