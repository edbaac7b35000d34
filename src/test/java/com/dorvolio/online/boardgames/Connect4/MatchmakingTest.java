/*
 * Runs the matchmaking on ann's home screen while the test acts as the other clients by writing to
 * the same database. SLOT holds the name of the waiting host, or "0" once a joiner has claimed it.
 * GAMES/<host> holds the posted Match, whose opponent and accepted children carry the handshake.
 * The tests cover four cases: ann hosting and accepting a joiner, ann joining and waiting for the
 * host's accept, ann falling back to hosting when she is turned down or never accepted, and
 * cancelSearch taking her posted match down. The idle() calls let the timed retries and timeouts
 * fire.
 */
package com.dorvolio.online.boardgames.Connect4;

import static com.dorvolio.online.boardgames.Connect4.Connect4CPUTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvolio.online.boardgames.ActivityBackground;
import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer;
import com.dorvolio.online.boardgames.Helpclasses.Match;
import com.dorvolio.online.boardgames.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ann plays from the play tab; the test is the other client (bob) on the same database. */
@RunWith(RobolectricTestRunner.class)
public class MatchmakingTest extends OnlineTestBase {
    static final String SLOT = "Connect4/searching-game-all-jun20", GAMES = "Connect4/online-game-jun20/";
    /**
     * Bob's id, points 1200, avatar, flag and level 3 are the values assertLaunchedAgainstBob
     * expects in the game intent.
     */
    static final ActivePlayer BOB = new ActivePlayer("bob", 1200, "robot", "DE", 3, ".");

    ActivityBackground playOnline() {
        // The home screen is created and then its play-online button is clicked, with a short idle
        // after each step so the listeners can run.
        ActivityBackground home = Robolectric.buildActivity(ActivityBackground.class).setup().get();
        idle(100);
        home.findViewById(ViewIds.ll_play_online).performClick();
        idle(100);
        return home;
    }

    static void assertLaunchedAgainstBob(ActivityBackground home, boolean isPlayer2) {
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(Connect4Online.class.getName(), game.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(isPlayer2, game.getBooleanExtra("isPlayer2", !isPlayer2));
        assertEquals("bob", game.getStringExtra("opponentId"));
        assertEquals(1200, game.getIntExtra("opponentPoints", 0));
        assertEquals(3, game.getIntExtra("opponentLevel", 0));
        assertEquals("DE", game.getStringExtra("opponentFlag"));
        assertEquals("robot", game.getStringExtra("opponentAvatar"));
    }

    @Test
    public void anEmptyQueueIsHostedAndTheJoinerIsAccepted() {
        ActivityBackground home = playOnline();
        assertEquals("ann", read(SLOT, String.class));
        Match posted = read(GAMES + "ann", Match.class);
        assertEquals("ann", posted.getP1id().getUserId());
        // The posted match has no opponent until someone joins.
        assertNull(posted.getOpponent());
        assertNull(shadowOf(home).getNextStartedActivity()); // waits: no opponent yet

        node(GAMES + "ann/opponent").setValue(BOB);
        idle(100);
        // The host answers a joiner by writing the joiner's id into accepted, and only then
        // launches the game as player 1.
        assertEquals("bob", read(GAMES + "ann/accepted", String.class));
        assertLaunchedAgainstBob(home, false);
    }

    @Test
    public void aWaitingPlayerIsJoinedAndItsAcceptStartsTheGame() {
        node(SLOT).setValue("bob");
        node(GAMES + "bob").setValue(new Match(BOB));
        ActivityBackground home = playOnline();
        // After joining bob, ann sets the slot to "0" so no other client joins the same host.
        assertEquals("0", read(SLOT, String.class));
        assertEquals("ann", read(GAMES + "bob/opponent", ActivePlayer.class).getUserId());
        assertNull(shadowOf(home).getNextStartedActivity()); // waits for bob's accept

        node(GAMES + "bob/accepted").setValue("ann");
        idle(100);
        assertLaunchedAgainstBob(home, true);
    }

    /** ann joins bob, who takes dave instead: ann hosts under her own name. */
    ActivityBackground turnedDownByBob() {
        node(SLOT).setValue("bob");
        node(GAMES + "bob").setValue(new Match(BOB));
        ActivityBackground home = playOnline();
        // Bob accepts dave instead of ann, so ann gives up on bob and posts her own name in the
        // slot.
        node(GAMES + "bob/accepted").setValue("dave");
        idle(100);
        assertEquals("ann", read(SLOT, String.class));
        return home;
    }

    @Test
    public void aJoinerTurnedDownHostsAndAcceptsOnItsOwnEntry() {
        ActivityBackground home = turnedDownByBob();
        node(GAMES + "ann/opponent").setValue(BOB);
        idle(100);
        assertEquals("bob", read(GAMES + "ann/accepted", String.class));
        // Ann leaves bob's accepted value as it was.
        assertEquals("dave", read(GAMES + "bob/accepted", String.class));
        assertLaunchedAgainstBob(home, false);
    }

    @Test
    public void aJoinerTurnedDownStillGivesUpOnTheNextHostThatNeverAccepts() {
        ActivityBackground home = turnedDownByBob();
        node(SLOT).setValue("carl");
        node(GAMES + "carl").setValue(new Match(new ActivePlayer("carl", 1000, "robot", "IT", 1, ".")));
        idle(4100); // the host's retry finds carl waiting
        assertEquals("ann", read(GAMES + "carl/opponent", ActivePlayer.class).getUserId());
        // Carl never writes an accepted value; after 2.3 s more ann is back in the slot as host
        // and no game has started.
        idle(2300);
        assertEquals("ann", read(SLOT, String.class));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Ends the search that is still running.
        home.cancelSearch();
    }

    @Test
    public void withoutAnAcceptTheJoinerTimesOutAndHostsInstead() {
        node(SLOT).setValue("bob");
        node(GAMES + "bob").setValue(new Match(BOB));
        ActivityBackground home = playOnline();
        // Without an accept from bob within 2.2 s, ann posts her own match and hosts.
        idle(2200);
        assertEquals("ann", read(SLOT, String.class));
        assertEquals("ann", read(GAMES + "ann", Match.class).getP1id().getUserId());
        idle(5000); // the host's retries keep it hosting
        assertEquals("ann", read(SLOT, String.class));
        assertNull(shadowOf(home).getNextStartedActivity());

        home.cancelSearch(); // leaving the play tab takes the posted match down
        // The idle lets the removal of ann's posted match go through before it is read.
        idle(600);
        assertNull(read(GAMES + "ann", Match.class));
    }
}
