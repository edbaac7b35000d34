/*
 * Shared setup for the online tests, acting as the other client against the same database. Before
 * each test it empties the database, resets two static flags of ActivityBaseNew and signs in "ann"
 * from FR with 1000 as the Connect4 starting threshold. It also sets animator durations to zero,
 * and after each test it sets them back. node() gives a direct reference to a database path.
 * read() fetches a value synchronously by idling the main looper until the single-value listener
 * has filled its box.
 */
package com.dorvolio.online.boardgames.Connect4;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The other client's side: reads and writes the nodes the app's other instance would. */
public abstract class OnlineTestBase {
    SharedPreferences prefs;

    @Before
    public void clearDatabaseAndPrefs() {
        // animators off, as the device setting does: the move clock's bar must not run the clock ahead
        ValueAnimator.setDurationScale(0f);
        // Every test starts from an empty database tree, so nodes left over from a previous test
        // cannot satisfy a read.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // These flags live on the companion object, so they outlast any activity and have to be
        // reset before each test.
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Connect4threshold of 1000 is the baseline the tests compare won and lost points with.
        prefs.edit().putString("myName", "ann").putString("currentGame", "Connect4").putString("myCountry", "FR")
                .putInt("Connect4threshold", 1000).commit();
    }

    @After
    public void animatorsOn() {
        ValueAnimator.setDurationScale(1f);
    }

    static DatabaseReference node(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static <T> T read(String path, Class<T> type) {
        // A one-element array lets the anonymous listener hand its value back, since it can only
        // capture effectively final locals.
        Object[] box = new Object[1];
        node(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { box[0] = s.getValue(type); }
            public void onCancelled(DatabaseError e) {}
        });
        // The listener runs on the main looper, so idling it delivers the value before the return.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the node is absent or no callback arrived; the cast fails if the
        // stored value has another type.
        return type.cast(box[0]);
    }
}
