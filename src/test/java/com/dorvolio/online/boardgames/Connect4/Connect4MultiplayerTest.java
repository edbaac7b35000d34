/*
 * Two people play on one Connect Four board, using the tap helper from Connect4CPUTest. The test
 * checks that turns alternate and that undo removes only the last disc and gives the turn back.
 * Four discs in a column then end the game, with a dialog naming the first player as the winner.
 */
package com.dorvolio.online.boardgames.Connect4;

import static com.dorvolio.online.boardgames.Connect4.Connect4CPUTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Connect4MultiplayerTest {

    @Test
    public void turnsAlternateUndoTakesOneMoveBackAndTheWinnerIsShown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "ann").putString("currentGame", "Connect4").commit();
        Connect4Multiplayer a = Robolectric.buildActivity(Connect4Multiplayer.class).setup().get();
        // Player 1 fills rows 5-3 of column 0, and player 2 fills rows 5-3 of column 1.
        for (int c : new int[]{0, 1, 0, 1, 0, 1}) tap(a, c);
        assertEquals(2, (int) a.getCurrentState().getBoard()[3][1]);

        a.findViewById(ViewIds.btn_undo).performClick();
        // Only player 2's last disc at [3][1] is removed, and the turn goes back to player 2.
        assertEquals(0, (int) a.getCurrentState().getBoard()[3][1]);
        assertFalse(a.isFirstPlayerSide());

        tap(a, 6);
        // Player 2's disc falls to the bottom row of the empty column 6.
        assertEquals(2, (int) a.getCurrentState().getBoard()[5][6]);
        // Player 1's fourth disc in column 0, at row 2, makes four in a column.
        tap(a, 0);
        assertTrue(a.getGameEnded());
        String first = ((TopField) a.findViewById(ViewIds.topfield)).getPlayer1Name();
        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        // The message is the first player's name from the top field, a space, and the "won"
        // string.
        assertEquals(first + " " + a.getString(com.dorvolio.online3d.classic.R.string.won), message.getText().toString());
    }
}
