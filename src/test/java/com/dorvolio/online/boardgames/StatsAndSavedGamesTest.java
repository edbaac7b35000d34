/*
 * Tests the stats screen and the saved-games screens, which read the default preferences and game
 * lists stored through ActivityBaseNew.Companion.saveGameList. Before each test the user is signed
 * in as Alice with Connect4 as the current game. The lists hold mixed games, and only entries
 * whose id matches the current game are shown. game() builds each stored entry. The tests check
 * the counters, the save checkbox, opening a game's details from the list, and deleting a game
 * from both a three-entry list and a one-entry list.
 */
package com.dorvolio.online.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer;
import com.dorvolio.online.boardgames.Helpclasses.GameResult;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.SavedGame;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online3d.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class StatsAndSavedGamesTest {

    /**
     * Runs before each test, and the current game "Connect4" decides which stored entries the
     * screens count and show.
     */
    @Before
    public void signedIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("myName", "Alice").putString("currentGame", "Connect4").commit();
    }

    /**
     * The opponent is the first ActivePlayer and Alice the second, as the deletion test's
     * getOpponent() checks confirm, and gameId is the value the lists filter on.
     */
    static SavedGame game(String gameId, String opponent, GameResult result) {
        Integer[][] board = new Integer[8][8];
        // Each cell is filled with 0 so that no Integer in the board is null.
        for (Integer[] row : board) Arrays.fill(row, 0);
        board[5][3] = 1;
        List<TurnRecord> turns = new ArrayList<>();
        // Both turns share the same board array, so each saved game has exactly two turn records.
        turns.add(new TurnRecord(board, new Move(5, 3, 5, 3, true), new Pair<>(5, 3)));
        turns.add(new TurnRecord(board, new Move(4, 3, 4, 3, true), new Pair<>(4, 3)));
        return new SavedGame(new ActivePlayer(opponent, 1100, "default", "SE", 3, "."),
                new ActivePlayer("Alice", 1000, "default", "US", 2, "."), "2026-12-16", false, result, gameId, turns);
    }

    /**
     * RecyclerView creates view holders only during layout, so it is laid out 400 by 2000 first;
     * without this, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 400, 2000);
        return rv;
    }

    @Test
    public void statsShowTheCurrentGameAndKeepTheSaveSetting() throws Exception {
        // Each stat key is the current game's name followed by the stat name, so these values
        // belong to Connect4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("Connect4myOnlinePoints", 1234).putInt("Connect4myOnlineGames", 5)
                .putInt("Connect4myOnlineWins", 3).putInt("Connect4myOnlineLosses", 2).putInt("gameStreak", 2).commit();
        ActivityBaseNew.Companion.saveGameList(RuntimeEnvironment.getApplication(), "latest_games_key2",
                Arrays.asList(game("Connect4", "Bob", GameResult.WIN), game("Chess", "Carl", GameResult.LOSE)));
        ActivityStats stats = Robolectric.buildActivity(ActivityStats.class).setup().get();
        assertEquals("1234", ((TextView) stats.findViewById(R.id.txt_points)).getText().toString());
        assertEquals("5", ((TextView) stats.findViewById(R.id.txt_matches)).getText().toString());
        assertEquals("3", ((TextView) stats.findViewById(R.id.txt_matches_won)).getText().toString());
        assertEquals("2", ((TextView) stats.findViewById(R.id.txt_matches_lost)).getText().toString());
        assertEquals("2", ((TextView) stats.findViewById(R.id.txt_streak)).getText().toString());
        // Only one of the two latest games is a Connect4 game, so the Chess entry is not counted.
        assertEquals(1, ((RecyclerView) stats.findViewById(R.id.rv_stats)).getAdapter().getItemCount());

        CheckBox save = stats.findViewById(R.id.cb_save_latest_games);
        // The box starts checked, and clicking it stores "no" under save_latest_game.
        assertTrue(save.isChecked());
        save.performClick();
        assertEquals("no", stats.getString2("save_latest_game"));
    }

    @Test
    public void tappedSavedGameOpensItsDetailsAndDeleteRemovesThatGame() throws Exception {
        // Three saved games are stored, and two of them are Connect4: Bob's win and Dan's loss.
        ActivityBaseNew.Companion.saveGameList(RuntimeEnvironment.getApplication(), "saved_games_key2", Arrays.asList(
                game("Chess", "Carl", GameResult.WIN), game("Connect4", "Bob", GameResult.WIN), game("Connect4", "Dan", GameResult.LOSE)));
        ActivitySavedGames list = Robolectric.buildActivity(ActivitySavedGames.class).setup().get();
        RecyclerView rv = laidOut(list.findViewById(R.id.rv_saved_games));
        // Carl's Chess game is filtered out, leaving Bob at position 0 and Dan at position 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 is Dan's losing game, which is why the details screen is titled "YOU LOST".
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();

        // The details screen is built from the intent the tapped row started, so it opens the
        // tapped game.
        ActivitySavedGameDetails details = Robolectric.buildActivity(ActivitySavedGameDetails.class, open).setup().get();
        assertEquals("YOU LOST", ((TextView) details.findViewById(R.id.txt_saved_game_title)).getText().toString());
        // The summary list has one row for each of the game's two turns.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_chess_summary)).getAdapter().getItemCount());
        details.findViewById(R.id.btn_delete_game).performClick();
        assertTrue(details.isFinishing());

        // Deleting removes only Dan's entry, and the hidden Chess game stays in the stored list in
        // its original place.
        List<SavedGame> kept = details.loadList("saved_games_key2");
        assertEquals(2, kept.size());
        assertEquals("Carl", kept.get(0).getOpponent().getUserId());
        assertEquals("Bob", kept.get(1).getOpponent().getUserId());
    }

    @Test
    public void deletingTheLastSavedGameLeavesNone() throws Exception {
        // The stored list holds a single drawn Connect4 game.
        ActivityBaseNew.Companion.saveGameList(RuntimeEnvironment.getApplication(), "saved_games_key2",
                Arrays.asList(game("Connect4", "Bob", GameResult.DRAW)));
        ActivitySavedGames list = Robolectric.buildActivity(ActivitySavedGames.class).setup().get();
        laidOut(list.findViewById(R.id.rv_saved_games)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivitySavedGameDetails details = Robolectric.buildActivity(ActivitySavedGameDetails.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btn_delete_game).performClick();

        // A fresh screen reads the stored list again, and with no games left it shows the "no
        // games" text.
        ActivitySavedGames again = Robolectric.buildActivity(ActivitySavedGames.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.txt_no_games).getVisibility());
        assertEquals(0, again.loadList("saved_games_key2").size());
    }
}
