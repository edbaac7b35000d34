/*
 * Exercises the friends screen against the database as the signed-in user "Alice". Before each
 * test the database is cleared and a user "bob" with username "Bob" is created. read() fetches a
 * raw value by idling the main looper. addFriend() types a name and clicks the add button. list()
 * lays out a RecyclerView so that its view holders exist. The tests cover sending a request and
 * keeping the friend across screens, the add refusals, the 20-friend cap, starting a friend match
 * that opens the online game, and accepting or declining requests and removing a friend.
 */
package com.dorvolio.online.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * All user records sit under "users", keyed by name; Alice's own entries appear under the
     * lower-case key "alice".
     */
    private final DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("users");

    @Before
    public void signedIn() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "Alice").putString("isRegistered", "yes").commit();
        // Gives "bob" an existing account so that adding him succeeds, while "nobody" in
        // addFriendRefusals does not exist.
        users.child("bob").child("username").setValue("Bob");
    }

    static Object read(DatabaseReference ref) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            // Returns the raw value: a String for a leaf, a Map for an object, and null when
            // absent.
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static void addFriend(ActivityFriends activity, String name) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(name);
        activity.findViewById(R.id.btnAddFriend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(ActivityFriends activity, int id) {
        // A RecyclerView binds no view holders until it is measured and laid out;
        // findViewHolderForAdapterPosition would otherwise return null.
        RecyclerView rv = activity.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 400, 1000);
        return rv;
    }

    @Test
    public void addedFriendGetsTheRequestAndStaysInTheListAcrossScreens() {
        ActivityController<ActivityFriends> controller = Robolectric.buildActivity(ActivityFriends.class).setup();
        addFriend(controller.get(), "bob");
        // Adding "bob" writes a request under Bob's node keyed and valued "Alice", and adds the
        // display name "Bob" to Alice's friends.
        assertEquals("Alice", read(users.child("bob").child("friendRequests").child("Alice")));
        assertEquals("Bob", read(users.child("alice").child("friends").child("Bob")));
        controller.pause().stop().destroy();

        // A fresh activity still lists the friend, so the list persists beyond the destroyed
        // screen.
        ActivityFriends again = Robolectric.buildActivity(ActivityFriends.class).setup().get();
        assertEquals(1, list(again, R.id.rvFriends).getAdapter().getItemCount());
    }

    @Test
    public void playWithAFriendJoinsTheFriendsMatchAndOpensTheOnlineGame() throws Exception {
        ActivityBaseNew.Companion.setStartingGame(false);
        // Seeds the stored friend list with "Bob" so that his row is at position 0.
        ActivityBaseNew.Companion.saveList(RuntimeEnvironment.getApplication(), "list", new ArrayList<>(Collections.singletonList("Bob")));
        DatabaseReference bobsMatch = FirebaseDatabase.getInstance().getReference()
                .child("Connect4").child("friend-game-jun20").child("Bob");
        // Bob is waiting in his friend match as player 1.
        bobsMatch.child("p1id").setValue(new ActivePlayer("Bob", 1100, "default", "SE", 3, "."));
        ActivityFriends activity = Robolectric.buildActivity(ActivityFriends.class).setup().get();
        // Clicking txtRankingPoints in the friend's row joins that friend's match; Alice's userId
        // is then written as the opponent.
        list(activity, R.id.rvFriends).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtRankingPoints).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice", ((Map<?, ?>) read(bobsMatch.child("opponent"))).get("userId"));

        // Bob accepts Alice, which launches Connect4Online as player 2 and marks it as a friends
        // game; both extras default to false, so a missing extra fails.
        bobsMatch.child("accepted").setValue("Alice");
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dorvolio.online.boardgames.Connect4.Connect4Online", game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isFriendsGame", false));
        assertTrue(game.getBooleanExtra("isPlayer2", false));
    }

    @Test
    public void addFriendRefusals() throws Exception {
        ActivityFriends activity = Robolectric.buildActivity(ActivityFriends.class).setup().get();
        addFriend(activity, "nobody");
        assertEquals(activity.getString(R.string.username_does_not_exist), ShadowToast.getTextOfLatestToast());
        // A name containing "." is refused with the message listing the forbidden characters.
        addFriend(activity, "a.b");
        assertEquals("Name cannot contain / . # [ ] $", ShadowToast.getTextOfLatestToast());
        // Adding herself ("alice") writes no request and adds nobody to the list.
        addFriend(activity, "alice");
        assertNull(read(users.child("alice").child("friendRequests")));
        assertEquals(0, list(activity, R.id.rvFriends).getAdapter().getItemCount());
    }

    @Test
    public void theTwentyFriendCapCountsTheFriendsAddedInThisVisit() throws Exception {
        ArrayList<String> saved = new ArrayList<>();
        // 18 saved friends plus player19 and player20 reach 20, so player21 is refused.
        for (int i = 1; i <= 18; i++) saved.add("player" + i);
        ActivityBaseNew.Companion.saveList(RuntimeEnvironment.getApplication(), "list", saved);
        for (int i = 19; i <= 21; i++) users.child("player" + i).child("username").setValue("player" + i);
        ActivityFriends activity = Robolectric.buildActivity(ActivityFriends.class).setup().get();
        addFriend(activity, "player19");
        addFriend(activity, "player20");
        addFriend(activity, "player21");
        assertEquals("You can add maximum 20 friends", ShadowToast.getTextOfLatestToast());
        assertEquals("Alice", read(users.child("player20").child("friendRequests").child("Alice")));
        assertNull(read(users.child("player21").child("friendRequests")));
        assertEquals(20, list(activity, R.id.rvFriends).getAdapter().getItemCount());
    }

    @Test
    public void requestsAreAcceptedOrDeclinedAndFriendsRemoved() {
        // A pending request from Carl is present before the screen opens.
        users.child("alice").child("friendRequests").child("Carl").setValue("Carl");
        ActivityFriends activity = Robolectric.buildActivity(ActivityFriends.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView requests = list(activity, R.id.rvFriendRequests);
        assertEquals(1, requests.getAdapter().getItemCount());
        // Accepting clears Alice's requests and adds Carl to her friends.
        requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_request_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(read(users.child("alice").child("friendRequests")));
        assertEquals("Carl", read(users.child("alice").child("friends").child("Carl")));

        // imgSettings is clicked before the row's remove button is used; removing clears both the
        // list and Alice's friends node.
        activity.findViewById(R.id.imgSettings).performClick();
        RecyclerView friends = list(activity, R.id.rvFriends);
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, friends.getAdapter().getItemCount());
        assertNull(read(users.child("alice").child("friends")));

        users.child("alice").child("friendRequests").child("Dan").setValue("Dan");
        ActivityFriends next = Robolectric.buildActivity(ActivityFriends.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list(next, R.id.rvFriendRequests).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_request_decline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(read(users.child("alice").child("friendRequests")));
        assertNull(read(users.child("alice").child("friends")));
    }
}
