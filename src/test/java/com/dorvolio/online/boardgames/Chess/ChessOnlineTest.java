/*
 * Runs the online chess screen as the second player, using a Firebase database that is emptied
 * first. The host's moves are written as Update objects to the host node's p1id/update child. The
 * activity must play a legal move from the host on its board, which is turned 180 degrees for
 * black, and ignore a move of a black pawn. Black's own tapped move is read back from p2id/update
 * with a single-value listener after the looper idles.
 */
package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.Helpclasses.Update;
import com.dorvolio.online3d.classic.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChessOnlineTest {

    @Test
    public void theSecondPlayerSeesTheBoardTurnedTakesTheHostsMoveAndSendsItsOwn() {
        // Animators end at once: else idling runs the clock's 80 s bar, and the clock with it, to the end.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        // Clears the whole database so nodes left by other tests are not read.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // These companion flags are static state that outlives one activity, so they are reset
        // before the activity is built.
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "me").putString("currentGame", "Chess").commit();
        DatabaseReference games = FirebaseDatabase.getInstance().getReference().child("Chess").child("online-game-jun20");
        // "host" is the same key as the opponentId extra and the child written to below.
        ActivityBaseNew.Companion.setCurrentGameId("host");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChessOnline.class)
                .putExtra("isPlayer2", true).putExtra("opponentId", "host");
        ActivityController<ChessOnline> controller = Robolectric.buildActivity(ChessOnline.class, intent);
        // Called on the activity object before setup runs its creation, so the choice is in place
        // when the activity starts.
        controller.get().selectGameNode(false);
        ChessOnline online = controller.setup().get();
        // As player 2 the row container is drawn upside down, putting black at the bottom.
        assertEquals(180f, online.findViewById(R.id.ll_rows).getRotation(), 0f);
        // The host plays e2-e4.
        games.child("host").child("p1id").child("update").setValue(new Update("host", "me", "turn", Arrays.asList(6, 4, 4, 4)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, (int) online.getGameState().getBoard()[4][4]);
        // Black answers e7-e5 on its own board.
        online.getBoardImage(1, 4).performClick();
        online.getBoardImage(3, 4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A one-element array lets the anonymous listener hand the read value back to the test.
        Update[] sent = new Update[1];
        games.child("host").child("p2id").child("update").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                sent[0] = snapshot.getValue(Update.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling delivers the single-value event, which fills sent[0].
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("host", sent[0].getReceiverId());
        // Firebase reads whole numbers back as Long, so the expected list is written with 1L, 4L
        // and so on. 1,4,3,4 is e7-e5 from the taps above.
        assertEquals(Arrays.asList(1L, 4L, 3L, 4L), sent[0].getUpdateData());
        // A move of black's own pawn from the host is not played.
        games.child("host").child("p1id").child("update").setValue(new Update("host", "me", "turn", Arrays.asList(1, 3, 3, 3)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The black pawn, code 2, stays on [1][3], and [3][3] stays empty.
        assertEquals(2, (int) online.getGameState().getBoard()[1][3]);
        assertEquals(0, (int) online.getGameState().getBoard()[3][3]);
    }
}
