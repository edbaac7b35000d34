/*
 * Tests the Connect Four screen against the computer. One test covers a reply to a tap, undo of
 * both discs, a forced win counted in shared preferences, a new game started by intent and
 * quitting through a confirmation dialog. A second checks that the computer still moves in a
 * position where its pattern answer would give the player a win. A third saves settings through
 * the settings dialog, restarts the activity, and checks that difficulty, last-move display and
 * sound follow them. The idle and tap helpers are also used by Connect4MultiplayerTest.
 */
package com.dorvolio.online.boardgames.Connect4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.Helpclasses.GameBoard;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Connect4CPUTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Set before each test so every activity built finds a player name and the current game.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("myName", "ann").putString("currentGame", "Connect4").commit();
    }

    static void idle(long ms) {
        // Advances the main looper's virtual clock, so posted and delayed work up to that time
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(com.dorvolio.online.boardgames.ActivityGame a, int column) {
        // Tapping row 0 of a column drops a disc into that column; in the first test it lands on
        // bottom row 5. The 3-second idle lets the drop and any computer reply finish.
        a.getBoardImage(0, column).performClick();
        idle(3000);
    }

    @Test
    public void computerAnswersUndoTakesBothBackAWinIsCountedThenNewGameAndQuit() {
        Connect4CPU a = Robolectric.buildActivity(Connect4CPU.class).setup().get();
        tap(a, 3);
        // the board has its room between the top bar and the buttons
        assertTrue(a.findViewById(ViewIds.ll_rows).getHeight() > 0);
        GameBoard board = a.currentState;
        assertEquals(1, (int) board.getBoard()[5][3]);
        // Two discs: the player's and the computer's reply.
        assertEquals(2, board.countPieces());
        assertTrue(a.isFirstPlayerSide());

        a.findViewById(ViewIds.btn_undo).performClick();
        // Undo removes both discs and gives the move back to the player.
        assertEquals(0, board.countPieces());
        assertTrue(a.isFirstPlayerSide());

        // three of the player's discs on the bottom row: the fourth wins before the computer moves
        for (int c = 0; c < 3; c++) {
            // The player's disc goes down first, then the computer's lands on top of it. Columns
            // 0-2 of the bottom row then read 1 1 1, and a tap on column 3 makes four.
            board.dropPiece(1, c);
            board.dropPiece(2, c);
        }
        tap(a, 3);
        assertTrue(a.getGameEnded());
        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        assertEquals(a.getString(R.string.you_won), message.getText().toString());
        // With difficulty never changed, the win is stored under EasyWin. The game count and
        // experience grow with it.
        assertEquals(1, prefs.getInt("EasyWin", 0));
        assertEquals(1, prefs.getInt("Connect4myAIGames", 0));
        assertTrue(prefs.getInt("myExp", 0) > 0);

        a.findViewById(ViewIds.btn_new).performClick();
        // The new-game button starts a fresh Connect4CPU activity. Its intent is taken to build
        // the next activity below.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Connect4CPU.class.getName(), next.getComponent().getClassName());

        Connect4CPU b = Robolectric.buildActivity(Connect4CPU.class, next).setup().get();
        // Back asks for confirmation. The positive button finishes the activity and counts this
        // unfinished game too, bringing the count to 2.
        b.findViewById(ViewIds.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        assertTrue(b.isFinishing());
        assertEquals(2, prefs.getInt("Connect4myAIGames", 0));
    }

    @Test
    public void computerStillMovesWhenItsPatternAnswerWouldHandOverAWin() {
        // Row 4 reads _ 1 _ 1 _ over columns 2-6, so the pattern answer is column 4; a disc there
        // lets the player finish the diagonal (2,3)-(5,6) on top of it.
        int[][] discs = {{5, 0, 2}, {5, 1, 2}, {5, 2, 1}, {5, 3, 2}, {5, 4, 1}, {5, 5, 2}, {5, 6, 1},
                {4, 3, 1}, {4, 5, 1}, {3, 3, 2}, {2, 3, 1}};
        Connect4CPU a = Robolectric.buildActivity(Connect4CPU.class).setup().get();
        // Eleven discs are written straight into the board array, row 0 at the top, and the
        // computer is made the side to move.
        for (int[] d : discs) a.currentState.getBoard()[d[0]][d[1]] = d[2];
        a.setFirstPlayerSide(false);
        Connect4CPU.playCpuMove(a);
        // 11 + 1 = 12: the computer placed a disc even though its pattern answer was a losing
        // column.
        assertEquals(12, a.currentState.countPieces());
    }

    @Test
    public void settingsAreSavedAndTheBoardAndSoundFollowThem() throws Exception {
        AtomicInteger players = new AtomicInteger();
        // Counts the MediaPlayer objects created, as the sign that a sound was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        Connect4CPU a = Robolectric.buildActivity(Connect4CPU.class).setup().get();
        idle(1000);
        // Waits up to 50 × 100 ms of real time for the first player object to appear.
        for (int i = 0; i < 50 && players.get() == 0; i++) Thread.sleep(100);
        assertTrue(players.get() > 0);

        a.findViewById(ViewIds.btn_settings).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_settings);
        // One click on each row's next arrow: sound goes to disabled, difficulty from 0 to 1, and
        // last-move display to on.
        for (int row = 0; row < 3; row++) // sound, difficulty, show last move
            rows.getChildAt(row).findViewById(ViewIds.img_settings_next).performClick();
        assertEquals("yes", prefs.getString("soundDisabled", ""));
        assertEquals(1, prefs.getInt("difficulty", 0));
        assertEquals("yes", prefs.getString("showLastMove", ""));
        dialog.dismiss();
        idle(100);
        // Closing the dialog finishes the activity and starts a new one, which is built below from
        // that intent.
        assertTrue(a.isFinishing());

        Thread.sleep(300);
        int played = players.get();
        Connect4CPU b = Robolectric.buildActivity(Connect4CPU.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Difficulty 1 is shown as "(Medium)" beside the computer's name.
        assertEquals("(Medium)", ((TextView) b.findViewById(ViewIds.txt_points_player2)).getText().toString());
        tap(b, 3);
        // With showLastMove set, the animation image is visible after the move.
        assertEquals(View.VISIBLE, b.findViewById(ViewIds.img_animation).getVisibility());
        Thread.sleep(300);
        // No new MediaPlayer was created during the move, because sound is disabled.
        assertEquals(played, players.get());
    }
}
