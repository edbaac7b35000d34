/*
 * Launches the home screen with a chosen menu item and checks the profile page (level, experience,
 * avatar, boost video, links to other screens, invite) and the header (help, share, rate app). It
 * also checks work done at start-up: charging an unfinished online game and applying Remote Config
 * values. Each test starts from a cleared database and a stored player name, with Connect4 as the
 * current game. Results are read from shared preferences, from the dialogs and toasts shown, and
 * from the intents the screen starts.
 */
package com.dorvolio.online.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.account.ActivityAccount;
import com.dorvolio.online3d.classic.R;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndHeaderTest {

    @Before
    public void signedIn() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        prefs().edit().putString("myName", "Alice").putString("currentGame", "Connect4").commit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityBackground home(int menuItem) {
        // The profile tests use menu item 4 and the header and start-up tests use 1. The looper is
        // idled so that work posted during setup has run before the checks.
        ActivityBackground home = Robolectric.buildActivity(ActivityBackground.class,
                new Intent().putExtra("menuItem", menuItem)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static View profileRow(ActivityBackground home, int row) {
        // Profile rows such as item_boost are looked up inside the fragment container.
        return home.findViewById(R.id.fragment_container).findViewById(row);
    }

    private static Intent sharedIntent(ActivityBackground home) {
        // Sharing goes through a chooser, and the intent that is actually shared sits in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void profileShowsLevelAndExperience() {
        prefs().edit().putInt("myExp", 150).commit();
        ActivityBackground home = home(4);
        // Four seconds let delayed updates to the profile views finish before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Level: 2", ((TextView) home.findViewById(R.id.txt_profile_level)).getText().toString());
        // 150 EXP is level 2, which starts at 100, so the text shows 50 of a span of 100, and the
        // bar reads 500 at that halfway point.
        assertEquals("50 / 100 EXP", ((TextView) home.findViewById(R.id.txt_profile_exp)).getText().toString());
        assertEquals(500, ((ProgressBar) home.findViewById(R.id.progressbar_profile)).getProgress());
        // 34 is 2*2+30, the same form as the 5*5+30 points for the next level checked at level 5.
        assertEquals("Boost level +34 EXP",
                ((TextView) profileRow(home, R.id.item_boost).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Alice", ((TextView) home.findViewById(R.id.txtTopic)).getText().toString());
    }

    @Test
    public void avatarPickerSavesAnUnlockedAvatarOnly() {
        ActivityBackground home = home(4);
        profileRow(home, R.id.item_avatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView skins = dialog.findViewById(R.id.rv_rest);
        // Measuring and laying out by hand makes the RecyclerView bind its items; without it,
        // findViewHolderForAdapterPosition returns null. The 4000 px width leaves room up to
        // position 5.
        skins.measure(0, 0);
        skins.layout(0, 0, 4000, 400);
        View locked = skins.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Level 2+", ((TextView) locked.findViewById(R.id.txt_skin)).getText().toString());
        assertFalse(locked.isEnabled());
        // Choosing an unlocked avatar stores it under myAvatar, closes the dialog and shows it on
        // the header image.
        skins.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("boy", prefs().getString("myAvatar", ""));
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_avatar_boy,
                shadowOf(((ImageView) home.findViewById(R.id.img_shop)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void boostVideoWatchedToTheEndAddsTheBoost() {
        ActivityBackground home = home(4);
        View boost = profileRow(home, R.id.item_boost);
        boost.performClick();
        // finishVideo(false) ends the rewarded video early, which gives a toast and no EXP. With
        // true, 31 EXP is added, 1*1+30 at level 1, and the watched-video count goes to 1.
        RewardedAd.finishVideo(false);
        assertEquals("Video not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("myExp", 0));
        boost.performClick();
        RewardedAd.finishVideo(true);
        assertEquals(31, prefs().getInt("myExp", 0));
        assertEquals(1, prefs().getInt("watchedVideos", 0));
    }

    @Test
    public void profileRowsOpenStatsSavedGamesAccountAndInvite() {
        ActivityBackground home = home(4);
        int[] rows = {R.id.item_stats, R.id.item_saved_games, R.id.item_account};
        Class<?>[] screens = {ActivityStats.class, ActivitySavedGames.class, ActivityAccount.class};
        // Rows and screens pair up by index. Each click must start the matching activity, which
        // getNextStartedActivity returns in the order of starting.
        for (int i = 0; i < rows.length; i++) {
            profileRow(home, rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        profileRow(home, R.id.item_invite).performClick();
        Intent send = sharedIntent(home);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getShareMessage(), send.getStringExtra(Intent.EXTRA_TEXT));
        // The invite shares the same message as the header share, and it contains the stored
        // player name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Alice"));
    }

    @Test
    public void headerShowsHowToPlayTheCurrentGameAndShares() {
        prefs().edit().putString("currentGame", "Chess").commit();
        ActivityBackground home = home(1);
        // The help dialog shows the rules text for the current game stored in preferences, here
        // Chess, and its close icon dismisses it.
        home.findViewById(R.id.img_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.how_to_play_chess),
                ((TextView) help.findViewById(R.id.txt_howtoplay)).getText().toString());
        help.findViewById(R.id.img_howtoplay_close).performClick();
        assertFalse(help.isShowing());

        home.findViewById(R.id.img_share).performClick();
        assertEquals(home.getShareMessage(), sharedIntent(home).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAppIsOfferedAfterElevenGames() {
        prefs().edit().putInt("totalGamesPlayed", 10).commit();
        // With 10 games played the rate button is hidden; at 11 it is shown and opens the store
        // page for this package.
        assertEquals(View.GONE, home(1).findViewById(R.id.img_rate_app).getVisibility());
        prefs().edit().putInt("totalGamesPlayed", 11).commit();
        ActivityBackground home = home(1);
        home.findViewById(R.id.img_rate_app).performClick();
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());

        // Accepting the rate dialog awards 1000 EXP and opens the store page. A second
        // askToRateApp shows no new dialog.
        home.askToRateApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_rate_app_yes).performClick();
        assertEquals(1000, prefs().getInt("myExp", 0));
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        Dialog asked = ShadowDialog.getLatestDialog();
        home.askToRateApp();
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unfinishedGameCostsThePointsOfAQuit() {
        // An online game left with gameFinished "no" costs its stored quit points at the next
        // start: 1200 - 25 = 1175 for the current game, Connect4. One game is counted, the streak
        // drops to 0 and the flag goes back to "yes".
        prefs().edit().putString("gameFinished", "no").putInt("pointsLostOnQuit", 25)
                .putInt("Connect4myOnlinePoints", 1200).putInt("gameStreak", 4).commit();
        home(1);
        assertEquals(1175, prefs().getInt("Connect4myOnlinePoints", 0));
        assertEquals(1, prefs().getInt("Connect4myOnlineGames", 0));
        assertEquals(0, prefs().getInt("gameStreak", -1));
        assertEquals("yes", prefs().getString("gameFinished", ""));
        // The flag is now "yes", so a second start charges nothing more.
        home(1);
        assertEquals(1175, prefs().getInt("Connect4myOnlinePoints", 0));
    }

    @Test
    public void remoteConfigDefaultsLeaveTheThresholdsAsTheyWere() {
        // With no config server set, a stored threshold keeps its value, games without one get
        // none, and the screen does not finish.
        prefs().edit().putInt("Chessthreshold", 1500).commit();
        ActivityBackground home = home(1);
        assertEquals(1500, prefs().getInt("Chessthreshold", 0));
        assertFalse(prefs().contains("Connect4threshold"));
        assertFalse(home.isFinishing());
    }

    private static final String[] GAMES = {"Reversi", "Checkers", "Chess", "Connect4", "Sudoku", "Memory", "Tictactoe"};

    /** The home screen with the Remote Config server set to a file holding these values. */
    private static ActivityBackground homeWithRemoteConfig(String latestVersion) throws IOException {
        // Writes a properties file holding the latest app version and a ranking value of 1400+i
        // for each game in GAMES order; Connect4, at index 3, gets 1403.
        File server = File.createTempFile("remoteconfig", ".properties");
        try (FileWriter out = new FileWriter(server)) {
            out.write("app_version_latest=" + latestVersion + "\n");
            for (int i = 0; i < GAMES.length; i++) {
                out.write("rankings_" + GAMES[i] + "=" + (1400 + i) + "\n");
            }
        }
        // The screen is built while the property points at the file. The finally block clears it,
        // so later tests run without it even if building the screen throws.
        System.setProperty("remoteconfig.server", server.getPath());
        try {
            return home(1);
        } finally {
            System.clearProperty("remoteconfig.server");
        }
    }

    @Test
    public void remoteConfigSetsTheThresholdsAndANewerVersionShowsTheUpdateNote() throws IOException {
        // Each rankings_ value ends up in preferences under the game's name plus "threshold". A
        // latest version of "2" brings up a snackbar whose UPDATE action opens the store page with
        // ACTION_VIEW.
        ActivityBackground home = homeWithRemoteConfig("2");
        for (int i = 0; i < GAMES.length; i++) {
            assertEquals(1400 + i, prefs().getInt(GAMES[i] + "threshold", 0));
        }
        View root = home.getWindow().getDecorView();
        TextView note = root.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("New update available!", note.getText().toString());
        TextView update = root.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("UPDATE", update.getText().toString());
        update.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void remoteConfigWithTheSameVersionShowsNoNote() throws IOException {
        // With "1" as the latest version the thresholds are still applied, but no snackbar view
        // exists.
        ActivityBackground home = homeWithRemoteConfig("1");
        assertEquals(1403, prefs().getInt("Connect4threshold", 0));
        assertNull(home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
