/*
 * Drives the home activity as the signed-in user "Alice" with Connect4 as the current game. home()
 * opens it on the tab named by the menuItem extra, shown() takes the last fragment as the visible
 * tab, and laidOut() gives a RecyclerView a tall layout so all its rows bind. The tests cover
 * bottom-menu switching, the game switcher, the play tab's modes and online settings, the top list
 * with its offline message, and claiming a mission.
 */
package com.dorvolio.online.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online3d.classic.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void signedIn() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "Alice").putString("currentGame", "Connect4").commit();
    }

    private static ActivityBackground home(int menuItem) {
        ActivityBackground home = Robolectric.buildActivity(ActivityBackground.class,
                new Intent().putExtra("menuItem", menuItem)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment shown(ActivityBackground home) {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the tab on screen.
        return fragments.get(fragments.size() - 1);
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        // The 4000-pixel height lets long lists, such as the 25 ranking rows, bind many view
        // holders at once.
        rv.layout(0, 0, 400, 4000);
        return rv;
    }

    @Test
    public void bottomMenuOpensEachTabAndRemembersIt() {
        ActivityBackground home = home(1);
        assertTrue(shown(home) instanceof OnlineMenuFragment);
        int[] menus = {R.id.llMenu2, R.id.llMenu3, R.id.llMenu4, R.id.llMenu1};
        Class<?>[] tabs = {RankingsFragment2.class, RankingsFragment.class, ProfileFragment.class, OnlineMenuFragment.class};
        for (int i = 0; i < menus.length; i++) {
            home.findViewById(menus[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], shown(home).getClass());
            // The menu item number follows the clicks: llMenu2 gives (0 + 1) % 4 + 1 = 2, and the
            // final llMenu1 gives (3 + 1) % 4 + 1 = 1.
            assertEquals((i + 1) % 4 + 1, home.getCurrentMenuItem());
        }
    }

    @Test
    public void gameSwitcherMakesThePickedGameCurrent() {
        ActivityBackground home = home(1);
        home.findViewById(R.id.header_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView games = laidOut(dialog.findViewById(R.id.rv_apps));
        // The switcher lists 7 games; Chess is found by id in getGameInfoList rather than at a
        // fixed position.
        assertEquals(7, games.getAdapter().getItemCount());
        int chess = -1;
        for (int i = 0; i < 7; i++) {
            if ("Chess".equals(home.getGameInfoList().get(i).getId())) chess = i;
        }
        games.findViewHolderForAdapterPosition(chess).itemView.performClick();
        assertEquals("Chess", home.getGameInfo().getId());
        assertEquals(home.getGameInfo().getName(), ((TextView) home.findViewById(R.id.txt_currentgame)).getText().toString());
        assertFalse(dialog.isShowing());

        // After the switch, the computer mode opens ChessCPU, so the picked game decides which
        // activity starts.
        shown(home).getView().findViewById(R.id.ll_computer).performClick();
        assertEquals("com.dorvolio.online.boardgames.Chess.ChessCPU",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playTabOpensTheModesAndKeepsOnlineSettings() {
        ActivityBackground home = home(1);
        android.view.View tab = shown(home).getView();
        tab.findViewById(R.id.ll_multiplayer).performClick();
        assertEquals("com.dorvolio.online.boardgames.Connect4.Connect4Multiplayer",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.ll_play_friends).performClick();
        assertEquals(ActivityFriends.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tab.findViewById(R.id.ll_online_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        CheckBox highSkill = settings.findViewById(R.id.cb_high_skill);
        // With no stored points, clicking high skill leaves it off; after saving 1300 points the
        // same click turns it on.
        highSkill.performClick();
        assertFalse(home.isHighSkill());
        ((CheckBox) settings.findViewById(R.id.cb_enable_chat)).performClick();
        assertFalse(home.isChatEnabled());

        home.saveInt("Connect4myOnlinePoints", 1300);
        tab.findViewById(R.id.ll_online_settings).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_high_skill)).performClick();
        assertTrue(home.isHighSkill());

        tab.findViewById(R.id.ll_play_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing online puts the user in the matchmaking queue.
        assertTrue(home.isQueued());
    }

    @Test
    public void topListShowsTheBestTwentyFiveOrSaysItIsOffline() {
        DatabaseReference rankings = FirebaseDatabase.getInstance().getReference().child("Connect4").child("rankings-jun20");
        for (int i = 1; i <= 30; i++) {
            Map<String, Object> player = new HashMap<>();
            player.put("name", "P" + i);
            // Points run from 1010 for P1 to 1300 for P30, so the list shows 25 of the 30 players
            // and the first row holds 1300.
            player.put("points", 1000 + i * 10);
            player.put("country", "SE");
            rankings.child("P" + i).setValue(player);
        }
        ActivityBackground home = home(2);
        RecyclerView list = laidOut(shown(home).getView().findViewById(R.id.recyclerView));
        assertEquals(25, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtRankingPoints))
                .getText().toString().contains("1300"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline: switching tabs shows
        // the no-internet toast and the loading dialog is not left showing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.llMenu2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(((RankingsFragment2) shown(home)).getLoadingView().isDialogShowing());
    }

    @Test
    public void completedMissionIsClaimedOnce() {
        // EasyWin set to 3 makes the first mission ready to claim.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("EasyWin", 3).commit();
        ActivityBackground home = home(3);
        RecyclerView missions = laidOut(shown(home).getView().findViewById(R.id.recyclerView));
        TextView claim = missions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_ach_reward);
        assertEquals("Claim reward", claim.getText().toString());
        claim.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        laidOut(missions);
        // A second click after the refresh must not pay again: experience stays at 10 and mission
        // points at 1.
        missions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_ach_reward).performClick();
        assertEquals(10, home.getInt2("myExp"));
        assertEquals(1, home.getInt2("missionPoints"));
        // The mission's stored state under its beginner name becomes the claimed text.
        assertEquals(home.getString(R.string.missions_claimed), home.getString2(home.getString(R.string.beginner)));
    }
}
