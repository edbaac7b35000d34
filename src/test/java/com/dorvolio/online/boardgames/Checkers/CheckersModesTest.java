/*
 * Robolectric tests that drive the three Checkers activities (against the computer, two players on
 * one device, and online) by clicking the board's cell images. They check the board codes, whose
 * turn it is, the timer, the result dialog and the update written to the database. setUp resets
 * shared preferences, the database root and two static flags before each test. idle advances the
 * paused main looper so delayed work, such as the computer's answer, runs before the assertions.
 * White's men start on the lower rows and move toward row 0; black's move toward row 7.
 */
package com.dorvolio.online.boardgames.Checkers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.Helpclasses.Move;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One game of each mode, played by tapping the board's cells. */
@RunWith(RobolectricTestRunner.class)
public class CheckersModesTest {

    @Before
    public void setUp() {
        // Forced capture is turned on here. The tests that need it off overwrite the preference
        // before building their activity.
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("myName", "me").putString("currentGame", "Checkers").putString("forcedCapture", "yes").commit();
        // Clears everything written by an earlier test, so an old update node cannot reach the
        // next game.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // These companion flags are static and outlive each activity, so they are reset for every
        // test.
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
    }

    static void tap(ActivityGame game, int row, int col) {
        // Clicks the cell's background image, the same view a player's tap hits.
        game.getBackgroundImage(row, col).performClick();
    }

    static void idle(long ms) {
        // Moves the looper clock forward by ms, running every task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts the cells in one row that hold the given code, for example 2 for a black man.
     */
    static int count(CheckersState state, int piece, int row) {
        int n = 0;
        for (Integer cell : state.getBoard()[row]) if (cell == piece) n++;
        return n;
    }

    /** Plays any legal white move: the forced piece if there is one, else the first piece with a move. */
    static void playWhite(CheckersCPU cpu) {
        CheckersState state = cpu.getCurrentState();
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++) {
                // An empty candidate set means no piece is forced, so any white piece may be
                // chosen. Otherwise only the listed (row, column) pairs may be tapped.
                boolean allowed = cpu.getCandidateCells().isEmpty() || cpu.getCandidateCells().contains(new kotlin.Pair<>(r, c));
                if (state.isWhite(state.getBoard()[r][c]) && allowed && !state.generateMoves(r, c, false).isEmpty()) {
                    tap(cpu, r, c);
                    // An empty list means the first tap already played the piece's only move.
                    // Otherwise the first listed destination is tapped.
                    if (!cpu.getPossibleMoves().isEmpty()) {
                        Move m = cpu.getPossibleMoves().get(0);
                        tap(cpu, m.getToY(), m.getToX());
                    }
                    // Long enough for the computer's delayed answer to be played.
                    idle(5000);
                    return;
                }
            }
        fail("no white move");
    }

    @Test
    public void againstTheComputerTheCpuAnswersAndUndoGivesTheTurnBack() {
        // setup() runs create, start and resume. The idle that follows lets start-up work posted
        // to the looper finish.
        CheckersCPU cpu = Robolectric.buildActivity(CheckersCPU.class).setup().get();
        idle(500);
        tap(cpu, 5, 0); // its only move, (4,1), is played at once
        idle(5000);
        // Code 1 is a white man, now on its destination.
        assertEquals(1, (int) cpu.getCurrentState().getBoard()[4][1]);
        // Exactly one black man has stepped from row 2 to row 3.
        assertEquals("the computer answered with one step", 1, count(cpu.getCurrentState(), 2, 3));
        assertTrue(cpu.isFirstPlayerSide() && cpu.getTimerRunning());

        // Saved so the test can check that one undo removes both the player's move and the
        // computer's answer.
        Integer[][] before = cpu.getCurrentState().copyBoard();
        playWhite(cpu);
        assertFalse(Arrays.deepEquals(before, cpu.getCurrentState().getBoard()));
        cpu.findViewById(ViewIds.btn_undo).performClick();
        assertTrue(Arrays.deepEquals(before, cpu.getCurrentState().getBoard()));
        assertTrue("the player moves again after undo", cpu.isFirstPlayerSide());
        playWhite(cpu);
        assertTrue(cpu.isFirstPlayerSide() && cpu.getTimerRunning());
    }

    @Test
    public void againstTheComputerTakingTheLastPieceShowsTheResult() {
        CheckersCPU cpu = Robolectric.buildActivity(CheckersCPU.class).setup().get();
        // A board with one white man and one black man; the constructor's counts (1, 1, 0, 0) must
        // match it.
        Integer[][] board = new Integer[8][8];
        for (Integer[] row : board) Arrays.fill(row, 0);
        board[5][2] = 1;
        board[4][3] = 2;
        CheckersState state = new CheckersState(1, 1, 0, 0, board);
        state.refreshMoves();
        CheckersCPU.showState(cpu, state);
        tap(cpu, 5, 2); // the jump over (4,3) is its only move
        idle(2000);
        // Taking black's last piece ends the game, and the dialog shows the winning message.
        assertTrue(cpu.getGameEnded());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(cpu.getString(R.string.you_won), ((TextView) dialog.findViewById(ViewIds.txtMessage)).getText().toString());
    }

    @Test
    public void twoPlayersTakeTurnsAndACaptureIsTaken() {
        CheckersMultiplayer game = Robolectric.buildActivity(CheckersMultiplayer.class).setup().get();
        idle(500);
        // Two taps per move: the first selects the piece, the second picks the destination.
        tap(game, 5, 2);
        tap(game, 4, 3);
        idle(1000);
        assertFalse(game.isFirstPlayerSide());
        // Black steps to (3,4), where white's man at (4,3) can jump it to (2,5).
        tap(game, 2, 5);
        tap(game, 3, 4);
        idle(1000);
        tap(game, 5, 0); // refused: the white piece at (4,3) can capture
        assertEquals(1, (int) game.getState().getBoard()[5][0]);
        // The forced jump: select (4,3), then land on (2,5).
        tap(game, 4, 3);
        tap(game, 2, 5);
        idle(1000);
        CheckersState state = game.getState();
        assertEquals(0, (int) state.getBoard()[3][4]);
        assertEquals(1, (int) state.getBoard()[2][5]);
        assertFalse("black moves next", game.isFirstPlayerSide());
        // the captured piece's square keeps its place in the row, ready for the next piece
        assertEquals(android.view.View.VISIBLE, game.getBackgroundImage(3, 4).getVisibility());
    }

    @Test
    public void twoPlayersUndoInsideAJumpChainKeepsTheTurn() {
        CheckersMultiplayer game = Robolectric.buildActivity(CheckersMultiplayer.class).setup().get();
        idle(500);
        CheckersState state = game.getState();
        // Clears the starting position and sets up a white man facing a jump chain with a choice
        // after the first capture.
        for (Integer[] row : state.getBoard()) Arrays.fill(row, 0);
        state.getBoard()[5][2] = 1;
        state.getBoard()[4][3] = 2; // taken first, then (2,3) or (2,5)
        state.getBoard()[2][3] = 2;
        state.getBoard()[2][5] = 2;
        state.refreshMoves();
        CheckersMultiplayer.drawStateStatic(game, state);
        CheckersMultiplayer.refreshSelectable(game);
        // One tap plays the first jump. The chain then waits for a choice, so the turn stays with
        // white.
        tap(game, 5, 2);
        idle(1000);
        // Undo in the middle of the chain puts the man back on (5,2) without passing the turn.
        game.findViewById(ViewIds.btn_undo).performClick();
        assertEquals(1, (int) game.getState().getBoard()[5][2]);
        assertTrue("white still moves", game.isFirstPlayerSide());
        tap(game, 5, 2);
        idle(1000);
        // The history holds only the snapshot from the repeated jump, not one from the undone
        // attempt.
        assertEquals("a new snapshot is taken", 1, game.getStateHistory().size());
    }

    @Test
    public void withForcedCaptureOffAnyPieceMovesAgainstTheComputerAlsoAfterUndo() {
        // Written before the activity is built, so the game starts with capture optional.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("forcedCapture", "no").commit();
        CheckersCPU cpu = Robolectric.buildActivity(CheckersCPU.class).setup().get();
        idle(500);
        CheckersState state = cpu.getCurrentState();
        // A black man set next to the start position, where two white men could take it.
        // updateCandidates recomputes which pieces may be tapped.
        state.getBoard()[4][3] = 2; // the men at (5,2) and (5,4) can take it
        state.refreshMoves();
        CheckersCPU.showState(cpu, state);
        CheckersCPU.updateCandidates(cpu);
        tap(cpu, 5, 0); // its only move, (4,1), is played at once
        assertEquals(1, (int) cpu.getCurrentState().getBoard()[4][1]);
        idle(5000);

        // Undo after the computer's answer. A man that could capture is then allowed to step
        // instead.
        cpu.findViewById(ViewIds.btn_undo).performClick();
        tap(cpu, 5, 2); // may jump to (3,4) or step to (4,1)
        tap(cpu, 4, 1);
        assertEquals(1, (int) cpu.getCurrentState().getBoard()[4][1]);
        // The black man on (3,4) is still there, so no jump was made.
        assertEquals(0, (int) cpu.getCurrentState().getBoard()[3][4]);
    }

    @Test
    public void withForcedCaptureOffTwoPlayersMayMoveAnyPieceAlsoAfterUndo() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("forcedCapture", "no").commit();
        CheckersMultiplayer game = Robolectric.buildActivity(CheckersMultiplayer.class).setup().get();
        idle(500);
        tap(game, 5, 2);
        tap(game, 4, 3);
        idle(1000);
        tap(game, 2, 5);
        tap(game, 3, 4);
        idle(1000);
        tap(game, 5, 0); // the man at (4,3) could capture; (5,0) plays its only move
        assertEquals(1, (int) game.getState().getBoard()[4][1]);
        idle(1000);

        // Undo, then the man that could capture takes a plain step instead.
        game.findViewById(ViewIds.btn_undo).performClick();
        tap(game, 4, 3); // may jump to (2,5) or step to (3,2)
        tap(game, 3, 2);
        assertEquals(1, (int) game.getState().getBoard()[3][2]);
        // Black's man on (3,4) survives the step.
        assertEquals(2, (int) game.getState().getBoard()[3][4]);
    }

    @Test
    public void onlineTheSecondPlayerSeesTheBoardTurnedAndGetsAChainAsOneTurn() {
        // Starts as the second player, with the host's id as the match node.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckersOnline.class)
                .putExtra("isPlayer2", true).putExtra("opponentId", "host");
        ActivityBaseNew.Companion.setCurrentGameId("host");
        android.animation.ValueAnimator.setDurationScale(0); // the clock's bar animator would otherwise run the 50 s turn clock out
        ActivityController<CheckersOnline> controller = Robolectric.buildActivity(CheckersOnline.class, intent);
        // Called before setup(), so the activity reads the match node from the start.
        controller.get().selectGameNode(false);
        CheckersOnline game = controller.setup().get();
        idle(500);
        // The second player's board container is turned 180 degrees.
        assertEquals(180f, game.findViewById(ViewIds.ll_background).getRotation(), 0f);

        // A position where white's man at (6,1) jumps twice: over (5,2) and over (3,4).
        Integer[][] board = new Integer[8][8];
        for (Integer[] row : board) Arrays.fill(row, 0);
        board[6][1] = 1;
        board[5][2] = 2;
        board[3][4] = 2;
        board[0][7] = 2;
        // The state is replaced directly: one white man and three black men, no kings.
        game.currentState = new CheckersState(1, 3, 0, 0, board);
        DatabaseReference match = ActivityBaseNew.Companion.getRootRef2().child("host");
        // The host's update under p1id carries the chain as flat from/to pairs, (6,1)→(4,3) then
        // (4,3)→(2,5), and is applied as one turn.
        match.child("p1id").child("update").setValue(new Update("host", "me", "turn",
                new ArrayList<>(Arrays.asList(6, 1, 4, 3, 4, 3, 2, 5))));
        idle(3000);
        Integer[][] after = game.getCurrentState().getBoard();
        // Both jumped men are gone and the white man stands on (2,5).
        assertTrue(after[5][2] == 0 && after[3][4] == 0 && after[2][5] == 1);
        assertFalse(game.isFirstPlayerSide());

        // Taps use board coordinates, whatever the rotation of the view.
        tap(game, 0, 7); // black's only piece has one move, (1,6)
        idle(1000);
        final List<Object> sent = new ArrayList<>();
        match.child("p2id").child("update").addListenerForSingleValueEvent(new ValueEventListener() {
            // Firebase returns whole numbers as Long, so the comparison uses 0L, 7L and so on.
            public void onDataChange(DataSnapshot snapshot) { sent.add(snapshot.getValue(Update.class).getUpdateData()); }
            public void onCancelled(DatabaseError error) { }
        });
        idle(100);
        // The sent update is [fromRow, fromCol, toRow, toCol] for black's step (0,7)→(1,6).
        assertEquals(Arrays.asList(0L, 7L, 1L, 6L), sent.get(0));
    }
}
