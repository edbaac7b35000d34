/*
 * Builds a three-move chess game by hand (e4, f5, Qh5+) and records each turn with a copy of the
 * board, the move and getLastMovePosition. The game is passed as a SavedGame extra to
 * ActivitySavedGameDetails. The test checks that the summary list has one item per turn and that
 * the third item shows the white queen on h5 with the black king's square marked.
 */
package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.ActivitySavedGameDetails;
import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer;
import com.dorvolio.online.boardgames.Helpclasses.GameResult;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.SavedGame;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online3d.classic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChessReplayTest {

    @Test
    public void theSavedGameReplaysMoveByMoveWithTheCheckedKingMarked() {
        // Recorded as ChessOnline records each move: the board, the move, the checked king.
        ChessGameState state = new ChessGameState();
        state.setupInitialPosition();
        ArrayList<TurnRecord> turns = new ArrayList<>();
        // Each move is fromRow, fromCol, toRow, toCol. The last one, [7][3] to [3][7], brings the
        // queen to h5, where it checks e8 along the diagonal that f7-f5 opened.
        for (Move m : new Move[]{new Move(6, 4, 4, 4, true), new Move(1, 5, 3, 5, true), new Move(7, 3, 3, 7, true)}) {
            state.registerMove(m);
            state.applyMove(m, null);
            // getBoardCopy keeps each turn's board apart from later moves. After a checking move,
            // getLastMovePosition gives the checked king's square, as the Fool's Mate rules test
            // shows for (7,4).
            turns.add(new TurnRecord(state.getBoardCopy(), m, state.getLastMovePosition()));
        }
        SavedGame game = new SavedGame(new ActivePlayer(), new ActivePlayer(), "01/01/2025", false, GameResult.WIN, "Chess", turns);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySavedGameDetails.class)
                .putExtra("game", game).putExtra("gamePosition", 0).putExtra("origin", "stats");
        ActivitySavedGameDetails details = Robolectric.buildActivity(ActivitySavedGameDetails.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_chess_summary);
        assertEquals(3, list.getAdapter().getItemCount());
        // Scrolling and then idling lays the list out, so the view holder at position 2 exists.
        // The height check confirms that layout took place.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getHeight() > 0);
        ViewGroup item = (ViewGroup) list.findViewHolderForAdapterPosition(2).itemView;
        // Both layouts hold rows of squares indexed [row][column]: bg holds the piece images and
        // fg holds marks drawn as backgrounds.
        ViewGroup pieces = item.findViewById(R.id.ll_summary_bg);
        ViewGroup marks = item.findViewById(R.id.ll_summary_fg);
        // Qh5+: the queen stands on h5 and the black king on e8 is marked.
        assertEquals(R.drawable.ic_white_queen, shadowOf(((android.widget.ImageView) ((ViewGroup) pieces.getChildAt(3)).getChildAt(7)).getDrawable()).getCreatedFromResId());
        // Row 0, column 4 is e8, where the black king stands in check.
        assertEquals(R.drawable.king_checked, shadowOf(((ViewGroup) marks.getChildAt(0)).getChildAt(4).getBackground()).getCreatedFromResId());
    }
}
