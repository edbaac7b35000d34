/*
 * Drives the three memory screens through Robolectric: solo against the clock, two players on one
 * device, and online. Cards are tapped on the real views, and the main looper is advanced by hand
 * so that delayed flip-backs and timers run. pairs() reads the shuffled layout from the model, so
 * taps can be aimed at known pairs or known misses. The online test uses the Firebase Realtime
 * Database as the channel: the opponent's moves, chat and quit are written under the match node,
 * and the player's own move is read back from it. setUp clears shared preferences, the database
 * root and two static flags on ActivityBaseNew before each test.
 */
package com.dorvolio.online.boardgames.Memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.Helpclasses.Update;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MemoryScreensTest {

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "Bob").putString("currentGame", "Memory").commit();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
    }

    /** Steps of 50 ms, so that tasks posted on the way with a delay run too. */
    private static void idle(long ms) {
        // The clock moves in 50 ms steps, so a task posted with a delay during one step still runs
        // in a later step. A remainder shorter than 50 ms costs a full step, so idle(10) advances
        // 50 ms.
        for (long t = 0; t < ms; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The pairs on the board, each as {row1, col1, row2, col2}, found through the cards' faces. */
    private static List<int[]> pairs(MemoryGame game) {
        Map<Integer, int[]> byFace = new HashMap<>();
        List<int[]> pairs = new ArrayList<>();
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 5; c++) {
                // put returns the cell stored earlier for the same face, so the second card of
                // each face completes a pair. Each entry gives its first cell in row order, then
                // its second.
                int[] first = byFace.put(game.getCardImage(r, c), new int[]{r, c});
                if (first != null) pairs.add(new int[]{first[0], first[1], r, c});
            }
        return pairs;
    }

    private static void tap(ActivityGame game, int row, int col) {
        game.getBoardImage(row, col).performClick();
        // Each tap is followed by 1100 ms of main-looper time, so the screen's delayed steps after
        // the flip can run.
        idle(1100);
    }

    private static String lastDialogText(int id) {
        // This reads the most recently shown dialog, so it must be called right after the step
        // that opens the end-of-game dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void soloMissTurnsBackPairsStayOpenClockPausesAndAllOpenEndsTheGame() {
        ActivityController<MemoryCPU> controller = Robolectric.buildActivity(MemoryCPU.class).setup();
        MemoryCPU cpu = controller.get();
        MemoryGame game = cpu.getCurrentState();
        List<int[]> pairs = pairs(game);
        assertEquals(15, pairs.size());

        // a and b are the first cards of two different pairs, so the two taps make a miss, and the
        // extra wait lets the screen turn both back.
        int[] a = pairs.get(0), b = pairs.get(1);
        tap(cpu, a[0], a[1]);
        tap(cpu, b[0], b[1]);
        idle(1100);
        assertTrue(game.notRevealed(a[0], a[1]));
        assertTrue(game.notRevealed(b[0], b[1]));

        Chronometer clock = cpu.findViewById(ViewIds.chrono_sudoku_time);
        // The shown time is now minus the base. Sixty seconds pass during the pause, yet after
        // resume the elapsed value is the same within 100 ms, so the base moved forward by the
        // pause. More than 3000 ms were played before it: three waits of 1100 ms.
        controller.pause();
        long played = SystemClock.elapsedRealtime() - clock.getBase();
        idle(60_000);
        controller.resume();
        assertTrue(played > 3000);
        assertEquals(played, SystemClock.elapsedRealtime() - clock.getBase(), 100);

        // Tapping both cards of all 15 pairs opens every card and ends the game; the two cards
        // turned back earlier are among them.
        for (int[] p : pairs) {
            tap(cpu, p[0], p[1]);
            tap(cpu, p[2], p[3]);
            assertFalse(game.notRevealed(p[0], p[1]));
        }
        assertTrue(cpu.getGameEnded());
        assertEquals("You solved it!", lastDialogText(ViewIds.txtMessage));
        // the finished game's clock stands, also after the app is left and reopened
        String shown = clock.getText().toString();
        idle(3000);
        controller.pause().resume();
        idle(3000);
        assertEquals(shown, clock.getText().toString());
    }

    private static int imageRes(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable came from, so a card background
        // can be compared with a colour resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void twoPlayersPairKeepsTheTurnMissPassesItFoundPairsTakeTheFindersColourAndTheWinnerIsShown() {
        MemoryMultiplayer screen = Robolectric.buildActivity(MemoryMultiplayer.class).setup().get();
        MemoryGame game = screen.getCurrentState();
        List<int[]> pairs = pairs(game);
        TopField top = screen.findViewById(ViewIds.topfield);

        // Player 1 takes pair a and keeps the turn. b and c are the first cards of two other
        // pairs, so the next turn misses and passes to player 2.
        int[] a = pairs.get(0), b = pairs.get(1), c = pairs.get(2);
        tap(screen, a[0], a[1]);
        tap(screen, a[2], a[3]);
        assertEquals(1, game.getScore1());
        assertTrue(game.isPlayer1Turn());
        assertEquals(R.drawable.background_memory_card_orange, imageRes(screen.getBackgroundImage(a[2], a[3])));

        tap(screen, b[0], b[1]);
        tap(screen, c[0], c[1]);
        idle(1100);
        assertFalse(game.isPlayer1Turn());
        assertTrue(game.notRevealed(b[0], b[1]));

        // Player 2 then takes pairs 1 to 14, b included, for 14 points against 1. Found pairs take
        // the finder's colour: orange for player 1's pair a, blue for player 2's pair b.
        for (int[] p : pairs.subList(1, 15)) {
            tap(screen, p[0], p[1]);
            tap(screen, p[2], p[3]);
        }
        assertEquals(14, game.getScore2());
        assertEquals(R.drawable.background_memory_card_blue, imageRes(screen.getBackgroundImage(b[0], b[1])));
        assertTrue(screen.getGameEnded());
        assertEquals(top.getPlayer2Name() + " " + screen.getString(R.string.won), lastDialogText(ViewIds.txtMessage));
    }

    private static Update read(DatabaseReference node) {
        // The one-element array lets the anonymous listener store the value it receives.
        Update[] value = new Update[1];
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Update.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // idle(10) advances the looper one 50 ms step for the listener to run; if no value arrives
        // in that step, null is returned.
        idle(10);
        return value[0];
    }

    @Test
    public void onlineBoardComesWithTheMatchAndMovesChatAndQuitGoBothWays() {
        // The host's saved layout: value i at the (2i-2)th and (2i-1)th cells, row by row.
        StringBuilder board = new StringBuilder();
        for (int k = 0; k < 30; k++) board.append(k / 5).append(k % 5);
        // The test sets the current game id and looks up the match under rootRef2 by the same key.
        ActivityBaseNew.Companion.setCurrentGameId("Alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryOnline.class)
                .putExtra("isPlayer2", true).putExtra("opponentId", "Alice").putExtra("opponentExtraData", board.toString());
        // The 34 s clock bar ends at once: Robolectric would otherwise move the clock on with its frames.
        ValueAnimator.setDurationScale(0f);
        MemoryOnline bob = Robolectric.buildActivity(MemoryOnline.class, intent).setup().get();
        MemoryGame game = bob.getCurrentState();
        DatabaseReference match = ActivityBaseNew.Companion.getRootRef2().child("Alice");
        idle(100);
        // (1,1) and (1,2) are cells 6 and 7, the two cards of one pair, while (1,3) is cell 8, the
        // first card of the next pair, so the host's layout was loaded as sent.
        assertEquals(game.getCardImage(1, 1), game.getCardImage(1, 2));
        assertNotEquals(game.getCardImage(1, 2), game.getCardImage(1, 3));
        // This player is player 2 and player 1 moves first, so the clock is not running yet.
        assertFalse(bob.getTimerRunning());

        // Alice misses with (0,0) and (0,2); the move is replayed here and the turn comes to Bob.
        match.child("p1id").child("update").setValue(new Update("Alice", "Bob", "turn", Arrays.asList(0, 0, 0, 2, 1)));
        // 4000 ms covers replaying both flips and turning them back; after that the top field and
        // the clock show it is this player's turn.
        idle(4000);
        assertTrue(game.notRevealed(0, 0));
        assertFalse(game.isPlayer1Turn());
        assertFalse(((TopField) bob.findViewById(ViewIds.topfield)).getPlayer1turn());
        assertTrue(bob.getTimerRunning());

        tap(bob, 0, 0);
        tap(bob, 0, 1);
        // The update lists the two cells, (0,0) and (0,1), followed by 2 where the host's move
        // ended in 1. The database returns whole numbers as Long, hence 0L.
        assertEquals(Arrays.asList(0L, 0L, 0L, 1L, 2L), read(match.child("p2id").child("update")).getUpdateData());
        assertEquals(1, game.getScore2());
        // A pair keeps the turn, so the clock runs on.
        assertTrue(bob.getTimerRunning());

        match.child("p1id").child("update").setValue(new Update("Alice", "Bob", "message", "hi"));
        idle(100);
        // A message update makes the new-chat marker visible.
        assertEquals(View.VISIBLE, bob.findViewById(ViewIds.txt_chat_new).getVisibility());

        match.child("p1id").child("update").setValue(new Update("Alice", "Bob", "quit", null));
        idle(100);
        // The opponent's quit ends the game with this player as winner, which the end dialog's
        // title shows.
        assertTrue(bob.getGameEnded());
        assertEquals(bob.getString(R.string.you_won), lastDialogText(ViewIds.txtTitle));
    }
}
