/*
 * Drives the three Tictactoe screens under Robolectric: two players on one device, play against
 * the computer, and online play over the database. Each test builds the activity and makes moves
 * by clicking board cells through tap, which then advances the main looper 50 ms so that posted
 * work runs before the next check. That posted work includes the computer's reply and database
 * callbacks. The tests then check the live grid, the winner and the end-of-game flag. setUp runs
 * before each test and puts the preferences, the database and the ActivityBaseNew companion flags
 * in a known state.
 */
package com.dorvolio.online.boardgames.Tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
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

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TictactoeModesTest {

    /**
     * The Robolectric application; preferences written through it are the default preferences the
     * activities under test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The player name and current game are in place before any activity is built in a test.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("myName", "me").putString("currentGame", "Tictactoe").commit();
        // Clearing the whole database from the root means no match data left by another test is
        // seen.
        FirebaseDatabase.getInstance().getReference().removeValue();
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Clicks the cell's background view, then moves the main looper clock 50 ms so work posted by
     * the click runs before the next assertion, whether it was posted at once or with a short
     * delay.
     */
    private static void tap(ActivityGame game, int r, int c) {
        game.getBackgroundImage(r, c).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void twoPlayersShowTheLastMoveUndoItAndFiveInARowWins() {
        // With showLastMove set to yes, the cell of the most recent move gets a green background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("showLastMove", "yes").commit();
        TictactoeMultiplayer game = Robolectric.buildActivity(TictactoeMultiplayer.class).setup().get();
        tap(game, 5, 5);
        assertEquals(1, (int) game.getCurrentState().getCells()[5][5]);
        assertEquals(ContextCompat.getColor(game, R.color.green), ((ColorDrawable) game.getBackgroundImage(5, 5).getBackground()).getColor());
        // Undo removes the single move and hands the turn back to player one.
        game.findViewById(ViewIds.btn_undo).performClick();
        assertEquals(0, (int) game.getCurrentState().getCells()[5][5]);
        assertTrue(game.getCurrentState().isPlayerOneTurn());
        // Player one takes row 0, columns 0 to 4, and player two answers in row 1, columns 0 to 3.
        // After nine taps player one has five in a row, and player two's fifth move is never made.
        for (int c = 0; c < 5; c++) {
            tap(game, 0, c);
            if (c < 4) tap(game, 1, c);
        }
        assertEquals(PlayerSide.PLAYER1, game.getCurrentState().getWinner());
        assertTrue(game.getGameEnded());
        // Once the game has ended, a click on an empty cell leaves it at 0.
        tap(game, 2, 0);
        assertEquals(0, (int) game.getCurrentState().getCells()[2][0]);
    }

    @Test
    public void computerBlocksFourAndOpenThreeUndoesTwoMovesAndTakesItsWin() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("difficulty", 1).commit();
        TictactoeCPU game = Robolectric.buildActivity(TictactoeCPU.class).setup().get();
        Integer[][] cells = game.getCurrentState().getCells(); // positions are written into the live grid
        // These three marks are written without taking turns, so it is still player one's turn
        // when (0,3) is tapped.
        for (int c = 0; c < 3; c++) cells[0][c] = 1;
        tap(game, 0, 3); // four from the edge: only (0, 4) finishes it
        assertEquals(2, (int) cells[0][4]);
        // Five moves: the three written marks, the player's (0,3) and the computer's block at
        // (0,4).
        assertEquals(5, game.getCurrentState().countMoves());

        // With (6,3) and (6,4) already held, the tap at (6,5) leaves three open at both ends, so
        // the computer may block at either (6,2) or (6,6).
        cells[6][3] = 1;
        cells[6][4] = 1;
        tap(game, 6, 5); // open three
        assertTrue(cells[6][2] == 2 || cells[6][6] == 2);
        // Undo takes back both the player's move and the computer's reply, so neither end holds a
        // 2; the directly written (6,3) and (6,4) stay.
        game.findViewById(ViewIds.btn_undo).performClick();
        assertEquals(0, (int) cells[6][5]);
        assertEquals(0, cells[6][2] + cells[6][6]);
        assertTrue(game.getCurrentState().isPlayerOneTurn());

        // Four computer marks in row 10, columns 1 to 4; the player's move at (11,11) threatens
        // nothing, so the computer finishes five at (10,0) or (10,5).
        for (int c = 1; c <= 4; c++) cells[10][c] = 2;
        tap(game, 11, 11);
        assertEquals(PlayerSide.PLAYER2, game.getCurrentState().getWinner());
        assertTrue(game.getGameEnded());
        assertEquals(context.getString(R.string.game_over),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.txtTitle)).getText().toString());
        // The stored count of games against the computer, kept under the game name followed by
        // myAIGames, is 1 after this one game.
        assertEquals(1, game.getInt2("TictactoemyAIGames"));
    }

    @Test
    public void onlineMovesGoOutAsRowAndColumnAndComeInFromTheOpponent() {
        // The game id is me, the same key the test later reads under getRootRef2 for the match's
        // updates.
        ActivityBaseNew.Companion.setCurrentGameId("me");
        Intent intent = new Intent(context, TictactoeOnline.class).putExtra("isPlayer2", false).putExtra("opponentId", "other");
        TictactoeOnline game = Robolectric.buildActivity(TictactoeOnline.class, intent).setup().get();
        // Two seconds of looper time let the activity's start-up work and database listeners
        // settle before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DatabaseReference match = ActivityBaseNew.Companion.getRootRef2().child("me");
        // This device is player one and plays row 0, columns 0 to 4. After each of its first four
        // moves, the opponent's answer in row 1, column c is written to the opponent's update
        // node.
        for (int c = 0; c < 5; c++) {
            tap(game, 0, c);
            if (c < 4) {
                // Right after its own move, this player's timer is stopped while the opponent is
                // to move.
                assertFalse(game.getTimerRunning());
                // The move's data is the list of row and column as Longs, the type the database
                // gives back for whole numbers.
                match.child("p2id").child("update").setValue(new Update("other", "me", "turn", Arrays.asList(1L, (long) c)));
                tap(game, 1, 11); // ignored: the opponent's move has not arrived yet
                // The listener ran during tap's looper idle: the opponent's 2 is now at (1,c), the
                // early click at (1,11) left nothing, and the timer runs again for this player.
                assertEquals(2, (int) game.currentState.getCells()[1][c]);
                assertEquals(0, (int) game.currentState.getCells()[1][11]);
                assertTrue(game.getTimerRunning());
            }
        }
        // A one-element array lets the anonymous listener hand the read value back to the test.
        Update[] sent = new Update[1];
        match.child("p1id").child("update").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                sent[0] = s.getValue(Update.class);
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        // The single-value callback is delivered on the main looper, so the looper must be
        // advanced before sent[0] is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("turn", sent[0].getUpdateType());
        // The last move this device wrote is its winning (0,4), given as row then column.
        assertEquals(Arrays.asList(0L, 4L), sent[0].getUpdateData());
        assertEquals(PlayerSide.PLAYER1, game.currentState.getWinner());
        assertTrue(game.getGameEnded());
    }
}
