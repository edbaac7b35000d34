/*
 * Checks that ChessCaptureView lists a taken piece under the side that took it, and draws it with
 * the drawable of the chosen skin. It also checks that changing the skin alone redraws the piece
 * with the other drawable.
 */
package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online3d.classic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChessCaptureViewTest {

    @Test
    public void showsTheTakenPieceInTheChosenStyle() {
        ChessGameState state = new ChessGameState();
        state.setupInitialPosition();
        ChessCaptureView view = new ChessCaptureView(RuntimeEnvironment.getApplication());
        view.setSkinType("retro");
        // The white knight takes a black knight brought to c3.
        state.getBoard()[5][2] = 21;
        state.refresh();
        // From [7][1] (b1) to [5][2] (c3), taking the piece placed there.
        Move move = new Move(7, 1, 5, 2, true);
        state.registerMove(move);
        state.applyMove(move, null);
        view.updateCaptures(state);
        // Child 0 holds the pieces white has taken and child 1 those black has taken, so one
        // capture by white leaves child 1 empty.
        ViewGroup takenByWhite = (ViewGroup) view.getChildAt(0);
        assertEquals(1, takenByWhite.getChildCount());
        assertEquals(0, ((ViewGroup) view.getChildAt(1)).getChildCount());
        assertEquals(R.drawable.ic_black_horse_retro2, shadowOf(((ImageView) takenByWhite.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // updateCaptures is not called again: setSkinType alone must swap the drawable, here to
        // the one without a skin suffix.
        view.setSkinType("");
        assertEquals(R.drawable.ic_black_horse, shadowOf(((ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getDrawable()).getCreatedFromResId());
    }
}
