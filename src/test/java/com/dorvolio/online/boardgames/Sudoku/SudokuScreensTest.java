/*
 * Drives the three Sudoku screens through their views: SudokuCPU in strike and classic modes,
 * SudokuMultiplayer on one device, and SudokuOnline as host and as guest. prefs() stores the name,
 * mode, difficulty and any saved board that each screen reads when it starts. play() taps a digit
 * on the pad and then a cell, and idle() moves the main looper's clock on so delayed move handling
 * can finish. The online tests write a move as an Update under the game's node in rootRef2 and
 * read back the sent moves with sent(). setUp() clears the database and the static companion flags
 * before each test.
 */
package com.dorvolio.online.boardgames.Sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.dorvolio.online.boardgames.ActivityBaseNew;
import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.Update;
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuSolver;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SudokuScreensTest {

    @Before
    public void setUp() {
        // Database contents and companion fields live across tests, so each test starts from an
        // empty database and both flags false.
        FirebaseDatabase.getInstance().getReference().removeValue();
        ActivityBaseNew.Companion.setStartingGame(false);
        ActivityBaseNew.Companion.setFinishAfterStart(false);
        // the clock bars' animators end at once: drawn frame by frame, each frame moves the test's clock on
        ValueAnimator.setDurationScale(0);
    }

    /**
     * Mode "" is the strike mode and "classic" the classic one. An empty board string means no
     * saved board, while a non-empty one is read by the host screen.
     */
    private static void prefs(String name, String mode, int difficulty, String board) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("myName", name)
                .putString("currentGame", "Sudoku").putString("sudokuMode", mode).putInt("difficulty", difficulty)
                .putString("sudokuBoard", board).commit();
    }

    private static void idle(long ms) {
        // idleFor runs every main-looper task due within ms and moves the fake clock on by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picks a digit on the pad (10 is the eraser) and taps the cell. */
    private static void play(ActivityGame game, int r, int c, int digit) {
        SudokuChoiceView pad = game.findViewById(ViewIds.view_sudoku_choice);
        // Pad children are in digit order, so digit d is child d - 1 and the eraser is child 9.
        // The pad digit must be chosen before the cell is tapped.
        pad.getContainerView().getChildAt(digit - 1).performClick();
        game.getSudokuCell(r, c).performClick();
    }

    /** Plays the solution's digit in every empty cell but the last `left` ones, which it returns. */
    private static List<int[]> fillAllBut(ActivityGame game, SudokuBoard state, Integer[][] solution, int left) {
        List<int[]> empty = new ArrayList<>();
        // Empty cells are collected in row-major order at call time, so the cells left over are
        // the last empty ones.
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) if (state.getGrid()[r][c] == 0) empty.add(new int[]{r, c});
        for (int[] cell : empty.subList(0, empty.size() - left)) {
            play(game, cell[0], cell[1], solution[cell[0]][cell[1]]);
            // The 700 ms wait lets each move's delayed handling run before the next tap.
            idle(700);
        }
        // This is a view of the last `left` empty cells, and with `left` 0 it is empty after every
        // empty cell has been played.
        return empty.subList(empty.size() - left, empty.size());
    }

    private static Integer[][] solve(SudokuBoard state) {
        // Solving a copy leaves the board being played untouched.
        Integer[][] solution = state.getGridCopy();
        assertTrue(new SudokuSolver(solution).solve());
        return solution;
    }

    private static String digitAt(ActivityGame game, int r, int c) {
        // ll_background's children are the nine rows, and each row's children are the cells, each
        // holding a txt_digit view.
        LinearLayout row = (LinearLayout) ((LinearLayout) game.findViewById(ViewIds.ll_background)).getChildAt(r);
        return ((TextView) row.getChildAt(c).findViewById(ViewIds.txt_digit)).getText().toString();
    }

    @Test
    public void soloStrikeModeShowsWrongDigitsAtOnceGivesAHintAfterTheVideoAndLosesAtTheStrikeLimit() {
        // Strike mode at difficulty 2 with no saved board, so a new puzzle is made.
        prefs("me", "", 2, "");
        SudokuCPU cpu = Robolectric.buildActivity(SudokuCPU.class).setup().get();
        // 500 ms lets the new puzzle load before the board is read.
        idle(500);
        Integer[][] solution = solve(cpu.getCurrentState());
        fillAllBut(cpu, cpu.getCurrentState(), solution, 2);

        // no rewarded video is ever loaded here, so the hint button only says so
        cpu.findViewById(ViewIds.ll_sudoku_hint).performClick();
        assertEquals("No hint available", ShadowToast.getTextOfLatestToast());
        ActivityBaseNew.Companion.getInterstitialAds().showVideoAd();
        // After a video that ends with a reward, the hint fills one of the two cells left, so 79
        // filled cells become 80.
        RewardedAd.finishVideo(true);
        idle(1200);
        assertEquals(80, cpu.getCurrentState().countFilled());

        int[] last = fillAllBut(cpu, cpu.getCurrentState(), solution, 1).get(0);
        // v % 9 + 1 is the next digit, with 9 wrapping to 1, so it always differs from the right
        // digit: 4 gives 5 and 9 gives 1.
        int wrong = solution[last[0]][last[1]] % 9 + 1;
        play(cpu, last[0], last[1], wrong);
        // The red background shows at once, before the delayed handling runs.
        assertEquals(ContextCompat.getColor(cpu, R.color.redOpacity),
                ((ColorDrawable) cpu.getSudokuCell(last[0], last[1]).getBackground()).getColor());
        idle(700);
        // After the delay the strike is counted as 1 of 2 and the wrong digit is taken off the
        // cell.
        assertEquals("Strikes:\n1/2", ((TextView) cpu.findViewById(ViewIds.txt_sudoku_errors)).getText().toString());
        assertEquals("", digitAt(cpu, last[0], last[1]));
        assertFalse(cpu.getGameEnded());

        play(cpu, last[0], last[1], wrong);
        idle(700);
        // The second wrong digit reaches the strike limit, so the game ends as a loss for the solo
        // player.
        assertTrue(cpu.getGameEnded());
        assertEquals(PlayerSide.PLAYER2, cpu.getCurrentState().getOutcome());
    }

    @Test
    public void soloClassicModeTakesNotesAndErasesAndASolvedBoardWins() {
        // Classic mode at difficulty 0, which shows the running clock.
        prefs("me", "classic", 0, "");
        ActivityController<SudokuCPU> controller = Robolectric.buildActivity(SudokuCPU.class).setup();
        SudokuCPU cpu = controller.get();
        idle(500);
        assertEquals(View.VISIBLE, cpu.findViewById(ViewIds.chrono_sudoku_time).getVisibility());
        Integer[][] solution = solve(cpu.getCurrentState());
        List<int[]> left = fillAllBut(cpu, cpu.getCurrentState(), solution, 2);
        int[] a = left.get(0), b = left.get(1);

        // Note mode is switched on, so the 4 goes into the cell's note text, not its digit, and a
        // second tap switches note mode off again.
        cpu.findViewById(ViewIds.btn_note).performClick();
        play(cpu, a[0], a[1], 4);
        LinearLayout row = (LinearLayout) ((LinearLayout) cpu.findViewById(ViewIds.ll_background)).getChildAt(a[0]);
        assertEquals("4", ((TextView) row.getChildAt(a[1]).findViewById(ViewIds.txt_note)).getText().toString());
        cpu.findViewById(ViewIds.btn_note).performClick();

        // classic mode keeps a wrong digit; the eraser takes it away
        int wrong = solution[a[0]][a[1]] % 9 + 1;
        play(cpu, a[0], a[1], wrong);
        idle(700);
        // Unlike strike mode, classic mode keeps the wrong digit in the grid.
        assertEquals(wrong, (int) cpu.getCurrentState().getGrid()[a[0]][a[1]]);
        play(cpu, a[0], a[1], 10);
        idle(700);
        assertEquals(0, (int) cpu.getCurrentState().getGrid()[a[0]][a[1]]);

        play(cpu, a[0], a[1], solution[a[0]][a[1]]);
        idle(700);
        play(cpu, b[0], b[1], solution[b[0]][b[1]]);
        idle(700);
        // The two right digits complete the board, and a solved board is a win for player 1.
        assertTrue(cpu.getGameEnded());
        assertEquals(PlayerSide.PLAYER1, cpu.getCurrentState().getOutcome());
        // the finished game's clock stands, also after the app is left and reopened
        String shown = ((TextView) cpu.findViewById(ViewIds.chrono_sudoku_time)).getText().toString();
        idle(3000);
        // pause() and resume() stand for leaving the app and coming back.
        controller.pause().resume();
        idle(3000);
        assertEquals(shown, ((TextView) cpu.findViewById(ViewIds.chrono_sudoku_time)).getText().toString());
    }

    @Test
    public void twoPlayersTakeTurnsScoreAndTheHigherScoreWinsTheFullBoard() {
        // Two players share one device, with no saved board.
        prefs("me", "", 0, "");
        SudokuMultiplayer game = Robolectric.buildActivity(SudokuMultiplayer.class).setup().get();
        idle(500);
        SudokuBoard state = game.getCurrentState();
        Integer[][] solution = solve(state);
        int sum = 0;
        // The sum of the solution's digits over the empty cells is the total both players can
        // score if every move is right.
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) if (state.getGrid()[r][c] == 0) sum += solution[r][c];
        int[] last = fillAllBut(game, state, solution, 1).get(0);
        // the players took turns, and each right digit scored its value
        assertEquals(sum - solution[last[0]][last[1]], state.getScore1() + state.getScore2());

        // Players are numbered 1 and 2, so 3 - player is the other one.
        int player = game.getCurrentPlayer();
        int before = player == 1 ? state.getScore1() : state.getScore2();
        int wrong = solution[last[0]][last[1]] % 9 + 1;
        play(game, last[0], last[1], wrong);
        idle(700);
        // a wrong digit costs its value, stays off the board and still hands the turn over
        assertEquals(before - wrong, player == 1 ? state.getScore1() : state.getScore2());
        assertEquals(0, (int) state.getGrid()[last[0]][last[1]]);
        assertEquals(3 - player, game.getCurrentPlayer());
        // The player's colour views also show the scores as text.
        assertEquals(String.valueOf(state.getScore2()), ((TextView) game.findViewById(ViewIds.img_color_player2)).getText().toString());

        // With `left` 0 the one remaining cell is played, which fills the board and ends the game.
        fillAllBut(game, state, solution, 0);
        assertTrue(game.getGameEnded());
        int s1 = state.getScore1(), s2 = state.getScore2();
        assertEquals(s1 > s2 ? PlayerSide.PLAYER1 : s1 < s2 ? PlayerSide.PLAYER2 : PlayerSide.DRAW, state.getOutcome());
    }

    /** A solved grid with (0, 0) and (8, 8) left empty, as the saved board string ("rcv" per kept cell). */
    private static String savedBoard() {
        Integer[][] g = SudokuBoardTest.solved();
        StringBuilder s = new StringBuilder();
        // r + c runs from 0 to 16 and is a multiple of 16 only at (0, 0) and (8, 8), so those two
        // cells are the ones left out, and each kept cell is written as row, column and digit.
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) if ((r + c) % 16 != 0) s.append(r).append(c).append(g[r][c]);
        return s.toString();
    }

    private static SudokuOnline online(String me, String opponent, boolean player2, String extraData) {
        // The game node is named after the host, so the host passes its own name and the guest
        // passes the opponent's.
        ActivityBaseNew.Companion.setCurrentGameId(player2 ? opponent : me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SudokuOnline.class)
                .putExtra("isPlayer2", player2).putExtra("isFriendsGame", false).putExtra("opponentId", opponent)
                .putExtra("opponentPoints", 1000).putExtra("opponentAvatar", "default")
                .putExtra("opponentFlag", "US").putExtra("opponentLevel", 1).putExtra("opponentExtraData", extraData);
        return Robolectric.buildActivity(SudokuOnline.class, intent).setup().get();
    }

    private static DatabaseReference update(String game, String player) {
        // Each player writes its latest move to rootRef2/<game>/<player>/update.
        return ActivityBaseNew.Companion.getRootRef2().child(game).child(player).child("update");
    }

    /** The data of the last move sent under the game's player node. */
    private static Object sent(String game, String player) {
        // A one-slot array lets the listener store its result, because anonymous classes can only
        // capture effectively final locals.
        Update[] sent = new Update[1];
        update(game, player).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { sent[0] = snapshot.getValue(Update.class); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // The wait delivers the single read, and if nothing is stored, sent[0] stays null and the
        // next line throws.
        idle(700);
        // The database returns whole numbers as Long values, which is why the expected lists use
        // 0L-style values.
        return sent[0].getUpdateData();
    }

    private static String scores(ActivityGame game) {
        // Gives the scores as "player1:player2", taken from the two colour views' text.
        return ((TextView) game.findViewById(ViewIds.img_color_player1)).getText() + ":"
                + ((TextView) game.findViewById(ViewIds.img_color_player2)).getText();
    }

    @Test
    public void onlineHostPlaysItsSavedBoardSendsItsMoveAndShowsTheOpponentsMove() {
        // Alice hosts and plays the saved board, where (0, 1) holds 2 and only (0, 0) and (8, 8)
        // are empty.
        prefs("alice", "", 0, savedBoard());
        SudokuOnline host = online("alice", "bob", false, null);
        idle(1600);
        assertEquals("2", digitAt(host, 0, 1));
        // a wrong digit, picked on the pad: sent as wrong, the cell stays empty, its value is lost
        play(host, 0, 0, 2);
        // A move is sent as row, column, digit and a last flag of 1 for right or 0 for wrong, so
        // this wrong 2 is sent with 0.
        assertEquals(Arrays.asList(0L, 0L, 2L, 0L), sent("alice", "p1id"));
        assertEquals("", digitAt(host, 0, 0));

        // Bob's right 8 at (8, 8) arrives under p2id and scores 8 for player 2, while the host has
        // -2 from its wrong 2.
        update("alice", "p2id").setValue(new Update("bob", "alice", "turn", Arrays.asList(8, 8, 8, 1)));
        idle(700);
        assertEquals("8", digitAt(host, 8, 8));
        assertEquals("-2:8", scores(host));
        assertFalse(host.getGameEnded());

        // The right 1 brings the host to -2 + 1 = -1 and fills the board, so the higher score, 8,
        // wins for player 2.
        play(host, 0, 0, 1);
        assertEquals(Arrays.asList(0L, 0L, 1L, 1L), sent("alice", "p1id"));
        assertEquals("-1:8", scores(host));
        assertTrue(host.getGameEnded());
        assertEquals(PlayerSide.PLAYER2, host.getCurrentState().getOutcome());
    }

    @Test
    public void onlineGuestPlaysTheHostsBoardAndAMoveWhoseFlagFailsTheCheckCountsAsQuitting() {
        prefs("bob", "", 0, "");
        // Bob joins as guest, and the board comes from the intent's opponentExtraData, not from
        // his own preferences.
        SudokuOnline guest = online("bob", "alice", true, savedBoard());
        idle(500);
        assertEquals("2", digitAt(guest, 0, 1));
        // Only the two blank cells are empty, so 81 - 2 = 79 cells are filled.
        assertEquals(79, guest.getCurrentState().countFilled());

        // a 2 beside the 2 in (0, 1), sent as wrong: taken, and the cell stays empty
        update("alice", "p1id").setValue(new Update("alice", "bob", "turn", Arrays.asList(0, 0, 2, 0)));
        idle(700);
        assertFalse(guest.getGameEnded());
        play(guest, 8, 8, 8);
        // The guest's right 8 is sent under p2id with flag 1, and it scores 8 for player 2 against
        // the host's -2.
        assertEquals(Arrays.asList(8L, 8L, 8L, 1L), sent("alice", "p2id"));
        assertEquals("8", digitAt(guest, 8, 8));
        assertEquals("-2:8", scores(guest));

        // the same 2, now sent as right
        update("alice", "p1id").setValue(new Update("alice", "bob", "turn", Arrays.asList(0, 0, 2, 1)));
        idle(700);
        // A 2 flagged as right fails the guest's own check, so it is not placed and the game ends.
        assertEquals(0, (int) guest.getCurrentState().getGrid()[0][0]);
        assertTrue(guest.getGameEnded());
    }
}
