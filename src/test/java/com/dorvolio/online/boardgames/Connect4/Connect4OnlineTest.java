/*
 * Drives the online Connect 4 screen as the host "ann" while the test plays the opponent "bob" by
 * writing Update records straight into the shared game node. host() launches Connect4Online with
 * the opponent extras that matchmaking would pass, and fromBob() posts one of bob's updates and
 * lets the clock run. Each test then reads ann's outgoing update or her saved preferences. The
 * tests cover moves in both directions, the chat badge, accepting a draw offer, running out of
 * time, quitting on either side, and a win showing up in the rankings. Points are compared with
 * 1000, which is the Connect4threshold value that OnlineTestBase stores before each test.
 */
package com.dorvolio.online.boardgames.Connect4;

import static com.dorvolio.online.boardgames.Connect4.Connect4CPUTest.idle;
import static com.dorvolio.online.boardgames.Connect4.Connect4CPUTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.Helpclasses.Update;
import com.dorvolio.online.boardgames.Helpclasses.RankedPlayer;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Connect4OnlineTest extends OnlineTestBase {
    /**
     * Game node of the match hosted under the id "ann"; ann's updates go to its p1id/update child
     * and bob's to p2id/update.
     */
    static final String GAME = "Connect4/online-game-jun20/ann/";

    /** ann hosts the game "ann" against bob, as the launch after matchmaking does. */
    Connect4Online host() {
        Intent intent = new Intent().putExtra("isPlayer2", false).putExtra("opponentId", "bob")
                .putExtra("opponentPoints", 1200).putExtra("opponentLevel", 3)
                .putExtra("opponentFlag", "DE").putExtra("opponentAvatar", "robot");
        ActivityController<Connect4Online> c = Robolectric.buildActivity(Connect4Online.class, intent);
        // The game node and the current game id are set on the bare activity before setup() runs
        // the lifecycle, so creation already sees them.
        c.get().selectGameNode(false);
        ActivityBaseNew.Companion.setCurrentGameId("ann");
        Connect4Online a = c.setup().get();
        idle(2000); // the "opponent is connecting" pause
        return a;
    }

    /**
     * Writes a single update from bob to ann; each call overwrites the previous one at the same
     * path, so the 3 s idle must let the activity consume it before the next call.
     */
    static void fromBob(String type, Object data) {
        node(GAME + "p2id/update").setValue(new Update("bob", "ann", type, data));
        idle(3000);
    }

    @Test
    public void movesGoBothWaysChatShowsABadgeUnlessIgnoredAndADrawOfferCanBeAccepted() {
        Connect4Online a = host();
        assertEquals("bob", ((TextView) a.findViewById(ViewIds.txt_player2)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.img_flag_player2).getVisibility());
        // The level comes from the opponentLevel extra of 3 passed in host().
        assertEquals(3, a.getOpponentGame().getLevel());

        tap(a, 3);
        // Tapping column 3 publishes ann's move as a "turn" update with data [1, 3]; the numbers
        // read back as Long because the database returns whole numbers as Long.
        Update sent = read(GAME + "p1id/update", Update.class);
        assertEquals(Arrays.asList("ann", "bob", "turn"), Arrays.asList(sent.getUpdaterId(), sent.getReceiverId(), sent.getUpdateType()));
        assertEquals(Arrays.asList(1L, 3L), sent.getUpdateData());
        fromBob("turn", Arrays.asList(1, 4));
        // Bob's move into column 4 lands in the bottom row, index 5, holding his player number 2,
        // so the board is indexed [row][column] with row 5 at the bottom.
        assertEquals(2, (int) a.getCurrentState().getBoard()[5][4]);
        // With bob's move applied it is ann's turn again, so her move clock is running.
        assertTrue(a.getTimerRunning());

        View badge = a.findViewById(ViewIds.txt_chat_new);
        fromBob("message", "hi");
        assertEquals(View.VISIBLE, badge.getVisibility());
        a.findViewById(ViewIds.cl_chat).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        // Choosing ignore in the chat dialog stops later messages ("hey") from bringing the
        // new-message badge back.
        chat.findViewById(R.id.txt_ignore).performClick();
        chat.findViewById(R.id.imgChatClose).performClick();
        fromBob("message", "hey");
        assertEquals(View.GONE, badge.getVisibility());

        // After bob's draw offer, the chat dialog has a draw button; clicking it ends the game as
        // a draw, counts one online game and awards some experience.
        fromBob("ask_draw", null);
        a.findViewById(ViewIds.cl_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_draw).performClick();
        assertTrue(a.getGameEnded());
        TextView result = ShadowDialog.getLatestDialog().findViewById(ViewIds.txtSubMessage);
        assertEquals(a.getString(R.string.nowinner), result.getText().toString());
        assertEquals(1, prefs.getInt("Connect4myOnlineGames", 0));
        assertTrue(prefs.getInt("myExp", 0) > 0);
    }

    @Test
    public void theClockRunsOutForTheSideToMoveAndQuittingCostsPoints() {
        Connect4Online a = host();
        // No move for 51 s lets ann's clock run out as the side to move: she gets one loss and
        // loses pointsLostOnQuit from her starting 1000.
        idle(51000);
        assertTrue(a.getGameEnded());
        assertEquals(1, prefs.getInt("Connect4myOnlineLosses", 0));
        int lost = prefs.getInt("pointsLostOnQuit", 0);
        assertTrue(lost > 0);
        assertEquals(1000 - lost, prefs.getInt("Connect4myOnlinePoints", 0));

        // A second game in the same test: quitting through the back button and its confirm dialog
        // sends a "quit" update and costs the same amount again, so the points end at 1000 - 2 *
        // lost.
        Connect4Online b = host();
        b.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        assertTrue(b.isFinishing());
        assertEquals("quit", read(GAME + "p1id/update", Update.class).getUpdateType());
        assertEquals(2, prefs.getInt("Connect4myOnlineLosses", 0));
        assertEquals(1000 - 2 * lost, prefs.getInt("Connect4myOnlinePoints", 0));
    }

    @Test
    public void theOtherSideQuittingWinsItAndTheResultIsRecorded() throws Exception {
        // A streak of 2 before the game should become 3 after the win below.
        prefs.edit().putInt("gameStreak", 2).commit();
        Connect4Online a = host();
        tap(a, 3);
        fromBob("quit", null);
        assertTrue(a.getGameEnded());
        assertTrue(prefs.getInt("Connect4myOnlinePoints", 0) > 1000);
        assertEquals(1, prefs.getInt("Connect4myOnlineWins", 0));
        assertEquals(3, prefs.getInt("gameStreak", 0));
        assertNotNull(read("Connect4/rankings-jun20/ann", RankedPlayer.class));
        List<?> latest = null;
        // The latest-games list is polled with real sleeps, up to 50 × 100 ms = 5 s, because
        // idling the looper alone does not cover the wait until it is written.
        for (int i = 0; i < 50 && (latest == null || latest.isEmpty()); i++, Thread.sleep(100))
            latest = a.loadList("latest_games_key2");
        assertEquals(1, latest.size());
        assertFalse(a.getSavedGames().isEmpty());
    }

    @Test
    public void aWinByFourIsCountedOnceInTheRankings() {
        Connect4Online a = host();
        // Ann plays columns 0, 1 and 2 and bob answers on top in the same columns. Ann's disc in
        // column 3 then completes row 5 from column 0 to column 3.
        for (int c = 0; c < 3; c++) {
            tap(a, c);
            fromBob("turn", Arrays.asList(1, c));
        }
        tap(a, 3);
        assertTrue(a.getGameEnded());
        assertEquals(1, prefs.getInt("Connect4myOnlineWins", 0));
        int points = prefs.getInt("Connect4myOnlinePoints", 0);
        assertTrue(points > 1000);
        // The points in the ranking entry must equal the local points, so the win was applied only
        // once to each.
        assertEquals(points, read("Connect4/rankings-jun20/ann", RankedPlayer.class).getPoints());
    }
}
