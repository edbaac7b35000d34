/*
 * Runs a Connect 4 game between two devices, sending local taps and the other player's moves
 * through the same placeDisc and drop animation. A local tap in ColumnClickHandler plays the
 * column and sends the column height and the column with sendTurnUpdate. Moves from the other side
 * arrive as lists in MoveHistoryHandler, which plays the column found at index 1. placeDisc writes
 * into the shared gameState and records a board snapshot in getSavedGames, and animateDrop
 * restarts the turn clock for the next side. When the drop ends the turn flips and the board is
 * repainted, and input unlocks only if it is now this device's turn.
 */
package com.dorvolio.online.boardgames.Connect4;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Chess.ChessCaptureView;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.GameBoard;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online3d.classic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;

public final class Connect4Online extends ActivityGame {
    /**
     * Map from view id to the view found for it; findCachedViewById creates it on first use and
     * fills it.
     */
    private HashMap viewCache;

    // 1 for the first player, 2 for the second
    private final int getCurrentPlayer() {
        // Follows isFirstPlayerSide, which flips at the end of every drop, local or remote, so the
        // disc color alternates with each move played.
        return isFirstPlayerSide() ? 1 : 2;
    }

    /**
     * Singleton provider that gives the same board-background drawable for every cell of the
     * ll_background grid.
     */
    public final Function2<Integer, Integer, Integer> getBackgroundResourceProvider() {
        return Connect4OnlineBackground.INSTANCE;
    }

    private final void setupViews() {
        // The chat window is set to a new TextView built on this activity; this method does not
        // add it to any layout.
        setTxtChatWindow(new TextView(this));
        // A fresh board is created before anything can call placeDisc or getCurrentState.
        this.gameState = new GameBoard();
        ChessCaptureView captureView = (ChessCaptureView)this.findCachedViewById(ViewIds.view_capture);
        Intrinsics.checkNotNullExpressionValue(captureView, "view_capture");
        // GONE, so the capture view takes no space on this screen.
        captureView.setVisibility(View.GONE);
        LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(background, "ll_background");
        AppUtilsKt.setRoundedBackground$default(background, 0, 0, 0, R.color.board_background_color, 7, null);
        ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(animationView, "img_animation");
        LinearLayout backgroundLayout = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(backgroundLayout, "ll_background");
        // Parks the falling disc one cell height above the board's top edge; animateDrop repeats
        // this before each drop.
        animationView.setY(backgroundLayout.getY() - (float)this.getCellSize());
        ((LinearLayout)this.findCachedViewById(ViewIds.ll_rows)).bringToFront();
        ((BottomField)this.findCachedViewById(ViewIds.bottomfield))
                .setButtonActions(this.createQuitAction(),
                        null,
                        null,
                        new SetupNewGameAction(),
                        null,
                        null,
                        this.createChatAction(),
                        null,
                        null);
        // The background grid gets no click handler. ll_rows, brought to the front above, gets the
        // column handler, so taps land on it.
        LinearLayout boardBackground = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(boardBackground, "ll_background");
        this.createGrid(boardBackground, 6, 7, null, this.getBackgroundResourceProvider(), null, null, null, null, true, false);
        LinearLayout rows = (LinearLayout)this.findCachedViewById(ViewIds.ll_rows);
        Intrinsics.checkNotNullExpressionValue(rows, "ll_rows");
        // Cells report (row, column) to ColumnClickHandler, which uses only the column.
        this.createGrid(rows, 6, 7, this.getColumnClickHandler(), this.getForegroundResourceProvider(), null, null, null, null, true, false);
    }

    // Plays the move sound three times while the disc bounces
    private final void playMoveFeedback() {
        (new Handler()).postDelayed((Runnable)(new Runnable() {
            public final void run() {
                // Each sound schedules the next, so with delays of 300, 400 and 240 ms they play
                // at about 300, 700 and 940 ms after the call, all inside the 1200 ms drop.
                Connect4Online.this.playSound("move");
                (new Handler()).postDelayed((Runnable)(new Runnable() {
                    public final void run() {
                        Connect4Online.this.playSound("move");
                        (new Handler()).postDelayed((Runnable)(new Runnable() {
                            public final void run() {
                                Connect4Online.this.playSound("move");
                            }
                        }), 240L);
                    }
                }), 400L);
            }
        }), 300L);
    }

    /**
     * Only passes getOpponentGame to setupOpponentInfo; onCreate calls it right after setupViews.
     */
    private final void restoreGameState() {
        this.setupOpponentInfo(this.getOpponentGame());
    }

    private final void renderState(GameBoard state) {
        // Stores the given board as the current one before painting, so later getCurrentState
        // calls return it.
        this.gameState = state;

        // Walks all 6 rows and 7 columns; a cell holding 0, or any value other than 1 and 2, is
        // painted transparent.
        for(int row = 0; row <= 5; ++row) {
            for(int col = 0; col <= 6; ++col) {
                ImageView cell = this.getBoardImage(row, col);
                cell.setImageResource(this.getDiscDrawable(state.getBoard()[row][col].intValue()));
            }
        }

    }

    /**
     * startRow is the target row counted from the top. placeDisc passes 5 - columnHeight, so a
     * height of 0 gives 5, and the disc travels 6 cell heights from one cell above the board.
     */
    private final void animateDrop(int startRow, int column) {
        // Clears the timer flag first, so local taps are ignored until the drop finishes.
        this.setTimerRunning(false);
        ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(animationView, "img_animation");
        animationView.setVisibility(View.VISIBLE);
        // Starts the sounds, then sets the disc image while the turn has not yet flipped, so the
        // image shows the player who just moved.
        this.playMoveFeedback();
        ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setImageResource(this.getDiscDrawable(this.getCurrentPlayer()));
        ImageView topCell = this.getBoardImage(0, column);
        ImageView discView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(discView, "img_animation");
        discView.setX(topCell.getX());
        ImageView startView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(startView, "img_animation");
        LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(background, "ll_background");
        // Parks the disc one cell above the board. The clock call that follows runs before the
        // side flips in onAnimationEnd, so !isFirstPlayerSide() picks the side that moves next,
        // with the same 50000 value that onCreate uses.
        startView.setY(background.getY() - (float)this.getCellSize());
        ((TopField)this.findCachedViewById(ViewIds.topfield)).startClock(!this.isFirstPlayerSide(), 50000L, false);
        // Drops the disc from above the board down to its row
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)startRow * (float)this.getCellSize() + (float)this.getCellSize());
        animation.setDuration(1200L);
        animation.setInterpolator(new AccelerateInterpolator());
        // The second setInterpolator call replaces the first, so the drop follows the bounce
        // curve.
        animation.setInterpolator(new BounceInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Flipping after the animation keeps getCurrentPlayer pointing at the mover for
                // the whole drop.
                Connect4Online.this.setFirstPlayerSide(Connect4Online.this.isFirstPlayerSide() ^ true);
                // clearAnimation removes the translation, so the triangle shows one cell above the
                // board over the column just played; without show-last-move the view is hidden.
                if (Connect4Online.this.isShowLastMove()) {
                    ((ImageView)Connect4Online.this.findCachedViewById(ViewIds.img_animation)).clearAnimation();
                    ((ImageView)Connect4Online.this.findCachedViewById(ViewIds.img_animation)).setImageResource(R.drawable.ic_triangle_indicator);
                } else {
                    ImageView view = (ImageView)Connect4Online.this.findCachedViewById(ViewIds.img_animation);
                    Intrinsics.checkNotNullExpressionValue(view, "img_animation");
                    view.setVisibility(View.GONE);
                }

                // Repainting from gameState replaces the moving disc with the disc that dropPiece
                // already wrote.
                Connect4Online.this.renderState(Connect4Online.this.getCurrentState());
                PlayerSide winner = Connect4Online.this.getCurrentState().getWinner();
                if (winner != null) {
                    // A winner ends the game through gameEnded; the timer flag is left cleared on
                    // this path.
                    Connect4Online.this.gameEnded(winner, null);
                } else {
                    ((TopField)Connect4Online.this.findCachedViewById(ViewIds.topfield)).setTurn(Connect4Online.this.isFirstPlayerSide());
                    // Input unlocks only on this device's turn, so after a local move, taps stay
                    // blocked until the other player's move arrives and its drop ends.
                    if (Connect4Online.this.isLocalTurn()) {
                        Connect4Online.this.setTimerRunning(true);
                    }
                }
            }
        });
        ((ImageView)this.findCachedViewById(ViewIds.img_animation)).startAnimation((Animation)animation);
    }

    /**
     * Maps a board value to an image resource: 1 and 2 give the two players' discs, and anything
     * else gives the transparent color used for empty cells.
     */
    private final int getDiscDrawable(int playerId) {
        switch(playerId) {
            case 1:
                return R.drawable.ic_player1_connect4;
            case 2:
                return R.drawable.ic_player2_connect4;
            default:
                return R.color.transparent;
        }
    }

    /**
     * Ignores the move when columnHeight gives a row outside 0..5. Otherwise it writes the disc,
     * records the board, and animates, in that order.
     */
    private final void placeDisc(int column) {
        GameBoard state = this.gameState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
        }

        int row = state.columnHeight(column);
        if (row >= 0 && 5 >= row) {
            state.dropPiece(this.getCurrentPlayer(), column);
            // The snapshot is taken from getBoardCopy after dropPiece, so each TurnRecord reflects
            // the board with the new disc in it.
            this.getSavedGames().add(new TurnRecord(state.getBoardCopy(), null, null));
            this.animateDrop(5 - row, column);
        } 
    }

    /**
     * Static bridge that both ColumnClickHandler and MoveHistoryHandler use to reach the private
     * placeDisc.
     */
    public static final void dropDiscInColumn(Connect4Online $this, int col) {
        $this.placeDisc(col);
    }

    /**
     * Static bridge that calls the private renderState for a given instance and board.
     */
    public static final void applyState(Connect4Online $this, GameBoard state) {
        $this.renderState(state);
    }

    /**
     * Singleton provider that gives the same foreground drawable for every cell of the clickable
     * ll_rows grid.
     */
    public final Function2<Integer, Integer, Integer> getForegroundResourceProvider() {
        return Connect4OnlineForeground.INSTANCE;
    }

    /**
     * Returns a new MoveHistoryHandler; onCreate passes one to handleChatChildListener.
     */
    public final Function1<ArrayList<Long>, Unit> getMoveHistoryHandler() {
        return (Function1)(new MoveHistoryHandler());
    }

    /**
     * Builds a new handler object on each call.
     */
    public final Function2<Integer, Integer, Unit> getColumnClickHandler() {
        return (Function2)(new ColumnClickHandler());
    }

    /**
     * Board shared by renderState, placeDisc, getCurrentState and both handlers; it is null until
     * setupViews runs.
     */
    public GameBoard gameState;

    /**
     * Throws Kotlin's UninitializedPropertyAccessException, naming currentState, if called before
     * setupViews has created the board.
     */
    public final GameBoard getCurrentState() {
        GameBoard state = this.gameState;
        if(state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
        }
        return state;
    }

    // Caches looked-up views by id
    public View findCachedViewById(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(resId);
        // A null lookup result is stored but reads back as a miss, so a missing view is searched
        // for again on every call.
        if (view == null) {
            view = this.findViewById(resId);
            this.viewCache.put(resId, view);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // Back runs the same kind of quit action that setupViews gives the bottom bar's first
        // button.
        this.createQuitAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // None of the setup below runs unless finishIfRestored returns true.
        if (this.finishIfRestored(savedInstanceState)) {
            this.setupViews();
            // Once setupViews has built the views, this sets the opponent info and starts the turn
            // clock with true, the value animateDrop passes when the first side is next.
            this.restoreGameState();
            ((TopField)this.findCachedViewById(ViewIds.topfield)).startClock(true, 50000L, false);
            // A device in the second-player role joins; any other device hosts.
            if (!this.isPlayer2Role()) {
                this.startAsHost();
            } else {
                this.joinAsSecondPlayer();
            }

            // Hands over the move handler, which reads the column from index 1 of each list; that
            // is where ColumnClickHandler puts the column before sending.
            this.handleChatChildListener(this.getMoveHistoryHandler());
        }
    }

    /**
     * Opens the settings dialog with the sound and show-last-move rows.
     */
    final class SetupNewGameAction extends Lambda implements Function0 {
        public Object invoke() {
            this.openSettings();
            return Unit.INSTANCE;
        }

        public final void openSettings() {
            // openSettingsDialog returns a function, which is invoked at once.
            Connect4Online.this.openSettingsDialog(true, false, false, false, true, false, null).invoke();
        }

        SetupNewGameAction() {
            // Arity 0 for Kotlin's Lambda base.
            super(0);
        }
    }

    /**
     * Plays, on this board, a move received as a list of Longs.
     */
    public final class MoveHistoryHandler extends Lambda implements Function1 {
        public Object invoke(Object history) {
            this.invoke((ArrayList<Long>)history);
            return Unit.INSTANCE;
        }

        public final void invoke(ArrayList<Long> history) {
            // A null list throws at once, before any state changes.
            Intrinsics.checkNotNullParameter(history, "it");
            // Moves are ignored once the game has ended. Unlike a local tap, the timer flag is not
            // checked, so a remote move plays even while local input is locked.
            if (!Connect4Online.this.getGameEnded()) {
                // The draw-offered flag is cleared by each incoming move.
                Connect4Online.this.setDrawOffered(false);
                // Index 0, the sender's column height, is not read; a list with fewer than two
                // elements throws IndexOutOfBoundsException.
                int column = (int)((Number)history.get(1)).longValue();
                Connect4Online.dropDiscInColumn(Connect4Online.this, column);
            }

        }

        MoveHistoryHandler() {
            // Arity 1 for Kotlin's Lambda base.
            super(1);
        }
    }

    /**
     * Turns a local tap into a move and sends it to the other device.
     */
    public final class ColumnClickHandler extends Lambda implements Function2 {
        public Object invoke(Object row, Object column) {
            this.invoke(((Number)row).intValue(), ((Number)column).intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(int row, int column) {
            // Taps count only while input is unlocked and the game is open; the row argument is
            // ignored.
            if (Connect4Online.this.getTimerRunning() && !Connect4Online.this.getGameEnded()) {
                Connect4Online.dropDiscInColumn(Connect4Online.this, column);
                // The list sent is [columnHeight read after the drop, column], and the receiving
                // MoveHistoryHandler uses only the column.
                ArrayList<Integer> gameData = new ArrayList<>();
                gameData.add(Connect4Online.this.getCurrentState().columnHeight(column));
                gameData.add(column);
                Connect4Online.this.sendTurnUpdate((ArrayList)gameData);
            }

        }

        ColumnClickHandler() {
            // Arity 2 for Kotlin's Lambda base.
            super(2);
        }
    }
}
