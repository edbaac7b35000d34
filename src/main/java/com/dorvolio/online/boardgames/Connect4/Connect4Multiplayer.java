/*
 * Runs a two-player Connect 4 game on one device, with both sides taking turns on the same screen.
 * setupViews builds two stacked 6-by-7 grids and sends column taps to ColumnClickHandler, which
 * calls placeDisc. placeDisc updates the shared gameState GameBoard, and animateDrop then slides
 * the img_animation disc into place. When the drop ends, the turn flips and renderState repaints
 * every cell from gameState; the game then either ends with a winner or input is unlocked again.
 * The timer-running flag also works as an input lock: it is cleared for the whole drop and set
 * again afterwards, and both tapping and undo require it.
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

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.GameBoard;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online3d.classic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class Connect4Multiplayer extends ActivityGame {
    /**
     * Map from view id to the view found for it; findCachedViewById creates it on first use and
     * fills it.
     */
    private HashMap viewCache;

    // 1 for the first player, 2 for the second
    private final int getCurrentPlayer() {
        // This is the value getDiscDrawable draws and dropPiece writes into the board. It follows
        // isFirstPlayerSide, which flips at the end of each drop animation and on each undo.
        return isFirstPlayerSide() ? 1 : 2;
    }

    /**
     * Singleton provider that gives the same board-background drawable for every cell; setupViews
     * passes it to createGrid for the ll_background grid.
     */
    public final Function2<Integer, Integer, Integer> getBackgroundResourceProvider() {
        return Connect4MultiplayerBackground.INSTANCE;
    }

    private final void setupViews() {
        // A fresh board is created on each setup, so gameState is non-null before any tap can
        // reach placeDisc or getCurrentState.
        this.gameState = new GameBoard();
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
                .setButtonActions(this.createPlayerSideAction(),
                        null,
                        null,
                        new SetupBackgroundAction(),
                        new SetupNewGameAction(),
                        null,
                        null,
                        null,
                        null);
        // The background grid gets no click handler. ll_rows, brought to the front above, gets the
        // column handler, so taps land on it.
        LinearLayout boardBackground = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(boardBackground, "ll_background");
        this.createGrid(boardBackground, 6, 7, null, this.getBackgroundResourceProvider(), null, null, null, null, true, false);
        LinearLayout rows = (LinearLayout)this.findCachedViewById(ViewIds.ll_rows);
        Intrinsics.checkNotNullExpressionValue(rows, "ll_rows");
        // Each cell of this foreground grid reports (row, column) to ColumnClickHandler, which
        // uses only the column, so a tap anywhere in a column plays that column.
        this.createGrid(rows, 6, 7, this.getColumnClickHandler(), this.getForegroundResourceProvider(), null, null, null, null, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the start sound nor setupViews runs unless finishIfRestored returns true.
        if (this.finishIfRestored(savedInstanceState)) {
            (new Handler()).postDelayed((Runnable)(new Runnable() {
                public final void run() {
                    Connect4Multiplayer.this.playSound("start");
                }
            }), 400L);
            this.setupViews();
        }
    }

    // Plays the move sound three times while the disc bounces
    private final void playMoveFeedback() {
        (new Handler()).postDelayed((Runnable)(new Runnable() {
            public final void run() {
                // Each sound schedules the next, so with delays of 300, 400 and 240 ms they play
                // at about 300, 700 and 940 ms after the call, all inside the 1200 ms drop.
                Connect4Multiplayer.this.playSound("move");
                (new Handler()).postDelayed((Runnable)(new Runnable() {
                    public final void run() {
                        Connect4Multiplayer.this.playSound("move");
                        (new Handler()).postDelayed((Runnable)(new Runnable() {
                            public final void run() {
                                Connect4Multiplayer.this.playSound("move");
                            }
                        }), 240L);
                    }
                }), 400L);
            }
        }), 300L);
    }

    private final Function0<Unit> createTurnEndAction() {
        // Wraps TurnEndAction, which takes back the last move; SetupNewGameAction reaches it
        // through the static getTurnEndAction bridge.
        return (Function0)(new TurnEndAction());
    }

    private final void renderState(GameBoard state) {
        // Stores the given board as the current one before painting, so later getCurrentState
        // calls return it.
        this.gameState = state;

        // Walks all 6 rows and 7 columns, matching the grids built in setupViews. A cell holding
        // 0, or any value other than 1 and 2, is painted transparent.
        for(int row = 0; row <= 5; ++row) {
            for(int col = 0; col <= 6; ++col) {
                ImageView cell = this.getBoardImage(row, col);
                cell.setImageResource(this.getDiscDrawable(state.getBoard()[row][col].intValue()));
            }
        }

    }

    /**
     * startRow is the target row counted from the top. placeDisc passes 5 - columnHeight, so a
     * height of 0 gives 5, and the disc travels 6 cell heights from its start one cell above the
     * board.
     */
    private final void animateDrop(int startRow, int column) {
        // Clears the timer flag first, so ColumnClickHandler and TurnEndAction ignore input until
        // the drop finishes.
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
        // Aligns the falling disc horizontally with the top cell of the played column.
        discView.setX(topCell.getX());
        ImageView startView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(startView, "img_animation");
        LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(background, "ll_background");
        startView.setY(background.getY() - (float)this.getCellSize());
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
                // Flipping here rather than in placeDisc keeps getCurrentPlayer pointing at the
                // mover for the whole drop.
                Connect4Multiplayer.this.setFirstPlayerSide(Connect4Multiplayer.this.isFirstPlayerSide() ^ true);
                // clearAnimation removes the translation, so with show-last-move on, the triangle
                // shows at the parked spot one cell above the board, over the column just played.
                // Otherwise the view is hidden.
                if (Connect4Multiplayer.this.isShowLastMove()) {
                    ((ImageView)Connect4Multiplayer.this.findCachedViewById(ViewIds.img_animation)).clearAnimation();
                    ((ImageView)Connect4Multiplayer.this.findCachedViewById(ViewIds.img_animation)).setImageResource(R.drawable.ic_triangle_indicator);
                } else {
                    ImageView view = (ImageView)Connect4Multiplayer.this.findCachedViewById(ViewIds.img_animation);
                    Intrinsics.checkNotNullExpressionValue(view, "img_animation");
                    view.setVisibility(View.GONE);
                }

                // Repainting from gameState replaces the moving disc with the disc that dropPiece
                // already wrote.
                Connect4Multiplayer.this.renderState(Connect4Multiplayer.this.getCurrentState());
                PlayerSide winner = Connect4Multiplayer.this.getCurrentState().getWinner();
                if (winner != null) {
                    // The timer flag is left cleared on this path, so taps and undo stay blocked
                    // once a winner exists.
                    Connect4Multiplayer.this.endGameWithWinner(winner);
                } else {
                    ((TopField)Connect4Multiplayer.this.findCachedViewById(ViewIds.topfield)).setTurn(Connect4Multiplayer.this.isFirstPlayerSide());
                    // Hot-seat play: input is unlocked after every drop, whichever side moves
                    // next.
                    Connect4Multiplayer.this.setTimerRunning(true);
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
     * Ignores the tap when columnHeight gives a row outside 0..5. Otherwise it writes the disc
     * into gameState before animating, so the board already holds the move while the disc falls.
     */
    private final void placeDisc(int column) {
        GameBoard state = this.gameState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
        }

        int row = state.columnHeight(column);
        if (row >= 0 && 5 >= row) {
            state.dropPiece(this.getCurrentPlayer(), column);
            this.animateDrop(5 - row, column);
        } 
    }

    /**
     * Static bridge that ColumnClickHandler uses to reach the private placeDisc.
     */
    public static final void dropDiscInColumn(Connect4Multiplayer $this, int col) {
        $this.placeDisc(col);
    }

    /**
     * Static bridge that calls the private renderState for a given instance and board.
     */
    public static final void applyState(Connect4Multiplayer $this, GameBoard state) {
        $this.renderState(state);
    }

    /**
     * Static bridge through which SetupNewGameAction gets the take-back action.
     */
    public static final Function0 getTurnEndAction(Connect4Multiplayer $this) {
        return $this.createTurnEndAction();
    }

    /**
     * Singleton provider that gives the same foreground drawable for every cell of the clickable
     * ll_rows grid.
     */
    public final Function2<Integer, Integer, Integer> getForegroundResourceProvider() {
        return Connect4MultiplayerForeground.INSTANCE;
    }

    /**
     * Builds a new handler object on each call; setupViews calls it once per setup.
     */
    public final Function2<Integer, Integer, Unit> getColumnClickHandler() {
        return (Function2)(new ColumnClickHandler());
    }

    /**
     * Board shared by renderState, placeDisc, getCurrentState and the take-back action; it is null
     * until setupViews runs.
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
        // Back runs the same kind of action that setupViews gives the bottom bar's first button,
        // built fresh here.
        this.createPlayerSideAction().invoke();
    }

    /**
     * Opens the settings dialog with the sound and show-last-move rows.
     */
    final class SetupBackgroundAction extends Lambda implements Function0 {
        public Object invoke() {
            this.openSettings();
            return Unit.INSTANCE;
        }

        public final void openSettings() {
            // openSettingsDialog returns a function, which is invoked at once.
            Connect4Multiplayer.this.openSettingsDialog(true, false, false, false, true, false, null).invoke();
        }

        SetupBackgroundAction() {
            // Arity 0 for Kotlin's Lambda base.
            super(0);
        }
    }

    /**
     * Bottom-bar action that runs TurnEndAction through getTurnEndAction, taking back the last
     * move.
     */
    final class SetupNewGameAction extends Lambda implements Function0 {
        public Object invoke() {
            this.undoMove();
            return Unit.INSTANCE;
        }

        public final void undoMove() {
            Connect4Multiplayer.getTurnEndAction(Connect4Multiplayer.this).invoke();
        }

        SetupNewGameAction() {
            super(0);
        }
    }

    /**
     * Takes back the last move, but only while play is open and no disc is falling.
     */
    public final class TurnEndAction extends Lambda implements Function0 {
        public Object invoke() {
            this.undoLastMove();
            return Unit.INSTANCE;
        }

        public final void undoLastMove() {
            // All three checks must pass: input unlocked (so no drop is running), game not over,
            // and GameBoard.undo reporting success. A false result from undo leaves the screen and
            // the turn untouched.
            if (Connect4Multiplayer.this.getTimerRunning() && !Connect4Multiplayer.this.getGameEnded() && Connect4Multiplayer.this.getCurrentState().undo()) {
                Connect4Multiplayer.this.renderState(Connect4Multiplayer.this.getCurrentState());
                ImageView view = (ImageView)Connect4Multiplayer.this.findCachedViewById(ViewIds.img_animation);
                Intrinsics.checkNotNullExpressionValue(view, "img_animation");
                // Hides the marker or disc left from the last drop, since it no longer points at a
                // played column.
                view.setVisibility(View.GONE);
                // Gives the turn back to the side whose move was removed.
                Connect4Multiplayer.this.setFirstPlayerSide(Connect4Multiplayer.this.isFirstPlayerSide() ^ true);
                ((TopField)Connect4Multiplayer.this.findCachedViewById(ViewIds.topfield)).setTurn(Connect4Multiplayer.this.isFirstPlayerSide());
            }

        }

        TurnEndAction() {
            super(0);
        }
    }

    final class ColumnClickHandler extends Lambda implements Function2 {
        public Object invoke(Object row, Object col) {
            this.invoke(((Number)row).intValue(), ((Number)col).intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(int row, int col) {
            // Taps are dropped while a disc is falling or after the game ends; the row argument is
            // ignored.
            if (Connect4Multiplayer.this.getTimerRunning() && !Connect4Multiplayer.this.getGameEnded()) {
                Connect4Multiplayer.dropDiscInColumn(Connect4Multiplayer.this, col);
            }

        }

        ColumnClickHandler() {
            // Arity 2 for Kotlin's Lambda base.
            super(2);
        }
    }
}
