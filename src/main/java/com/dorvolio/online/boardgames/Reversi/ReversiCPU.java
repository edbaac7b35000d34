/*
 * Runs a Reversi game between one local player and a computer opponent on an 8x8 grid of image
 * views. A tap goes through MoveAction to playMove, which animates the flips and updates
 * ReversiGameState. After a delay playMove re-renders and calls advanceTurn, which either ends the
 * game or passes the turn; on the CPU's turn it calls makeCpuMove, which loops back into playMove.
 * The timer-running flag also gates input: taps and undo only act while it is on, and it is
 * switched off at every move and back on only when the turn passes to the local player. initBoard
 * must set currentState before the other methods run, or they throw.
 */
package com.dorvolio.online.boardgames.Reversi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ReversiCPU extends ActivityGame {

    /**
     * Cell whose background marks the most recent move. Its background is cleared before another
     * cell takes the mark, and it is null after an undo.
     */
    private ImageView lastMoveView;

    public ReversiGameState currentState;

    /**
     * Number of the player who made the latest move. It is stored before makeMove so
     * announceNoMoves can tell whether the same player is about to move again.
     */
    int previousPlayer;

    /**
     * Lazily created map from view id to view, filled by findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Passed to the background grid in initBoard, where every cell gets the same drawable.
     */
    public final Function2<Integer, Integer, Integer> getCellDrawableProvider() {
        return CellDrawableProvider.instance;
    }


    /**
     * Called after each move's delayed render. A winner stops the timer and ends the game.
     * Otherwise the turn passes: the local player gets valid-move indicators and a running timer,
     * while the CPU moves at once.
     */
    private final void advanceTurn() {
        ReversiGameState state = this.currentState;
        if(state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 

        PlayerSide winner;
        if ((winner = state.getWinner()) != null) {
            setTimerRunning(false);
            this.endGame(winner);
        }
        else {
            // Runs before nextTurn and relies on previousPlayer from playMove. If the state still
            // names the player who just moved as current, a toast says the other side has no valid
            // moves.
            announceNoMoves();

            state = this.currentState;
            if(state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            } 

            state.nextTurn();

            ((TopField)this.findCachedViewById(ViewIds.topfield)).setTurn(state.isPlayerTurn());

            // Running the timer only for the local player keeps MoveAction and TurnAction inert
            // while the CPU is moving.
            setTimerRunning(this.isLocalMove());
            state = this.currentState;
            if(state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            } 

            if (this.isLocalMove()) 
                showValidMoves(true);
            else
                makeCpuMove();
        }
    }

    // The other modes change these: who ends the game, whose move the screen takes, who plays.
    void endGame(PlayerSide winner) {
        this.gameEndedCPU(winner, null);
    }

    boolean isLocalMove() {
        return this.getCurrentState().isPlayerTurn();
    }

    void setupPlayers() {
        ((TopField)this.findCachedViewById(ViewIds.topfield)).setupComputerOpponent();
    }

    /**
     * The message choice treats player 1 as the local player, matching the strings: when player 1
     * moves again, the CPU is the one that had no move.
     */
    void announceNoMoves() {
        if (previousPlayer == this.activePlayer()) {
            String message = activePlayer() == 1 ? "CPU has no valid moves,  your turn again" : "You have no valid moves, CPU plays again";
            showToast(message);
        }
    }

    /**
     * Chooses a CPU move from the state's valid moves by difficulty. Level 0 plays a random move,
     * level 1 plays the first listed, and level 2 or any other value uses the
     * corner-then-most-flips rule. Every branch ends in playMove, which schedules advanceTurn
     * again.
     */
    void makeCpuMove() {
        int randomIndex;
        ReversiGameState gl = this.currentState;
        if(gl == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 

        Pair<Integer, Integer> bestMove = null;
        ArrayList<Pair<Integer,Integer>> defaultInQueue = gl.getValidMoves();
        switch(this.getDifficulty()) {
            case 0:
                randomIndex = (new Random()).nextInt(defaultInQueue.size());
                this.playMove(defaultInQueue.get(randomIndex).getFirst(), defaultInQueue.get(randomIndex).getSecond());
                break;
            case 1:
                this.playMove(defaultInQueue.get(0).getFirst(), defaultInQueue.get(0).getSecond());
                break;
            // Any other difficulty value falls through to the level 2 rule.
            default:
            case 2:
                // take a corner if possible, otherwise the move that flips the most discs
                boolean cornerFound = false;
                // The first corner in list order wins, even if another corner would flip more
                // discs.
                for (Pair<Integer,Integer> item: defaultInQueue) {
                    if ((item.getFirst() == 0 && item.getSecond() == 0) ||
                        (item.getFirst() == 7 && item.getSecond() == 0) ||
                        (item.getFirst() == 0 && item.getSecond() == 7) ||
                        (item.getFirst() == 7 && item.getSecond() == 7)
                    ) {
                        this.playMove(item.getFirst(), item.getSecond());
                        cornerFound = true;
                        break;
                    }
                }
                if (!cornerFound) {
                    bestMove = new Pair<>(0, 0);
                    int tileFlips = 0;

                    gl = this.currentState;
                    if(gl == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("currentState");
                        throw null;
                    }

                    // Scans the whole flip table in row-major order, and only a strictly larger
                    // count replaces the pick. On a tie the earlier cell stays: with (2,3) and
                    // (5,4) flipping 3 discs each, (2,3) is played.
                    ArrayList<Pair<Integer, Integer>>[][] validMoves = gl.getFlippedDiscs();
                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            if (validMoves[i][j].size() > tileFlips) {
                                tileFlips = validMoves[i][j].size();
                                bestMove = new Pair<>(i, j);
                            }
                        }
                    }
                    this.playMove(bestMove.getFirst(), bestMove.getSecond());
                }
        }
    }

    /**
     * Player number the state names as current; throws if initBoard has not run.
     */
    private final int activePlayer() {
        ReversiGameState state = this.currentState;
        if(state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 

        return state.getCurrentPlayer();
    }

    /**
     * Creates a fresh state, wires the bottom buttons and builds two 8x8 grids. The background
     * grid takes the cell drawable provider, and the second grid takes the tap handler from
     * createMoveAction, so taps reach only the second grid.
     */
    private final void initBoard() {
        this.currentState = new ReversiGameState();
        this.setupPlayers();

        final class SettingsAction extends Lambda implements Function0 {

            SettingsAction() {
                super(0);
            }

            public final void perform() {
                // openSettingsDialog returns an action, and the trailing invoke runs it.
                ReversiCPU.this.openSettingsDialog(true, false, true, false, true, false, null).invoke();
            }

            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }
        }


        // Undo handler built on TurnAction, whose checks decide whether each run changes anything.
        final class ResetBoardAction extends Lambda implements Function0 {

            ResetBoardAction() {
                super(0);
            }

            public final void perform() {
                ReversiCPU.this.createTurnAction().invoke();
                // The undo action runs twice, and again while a pass leaves the CPU to move. Each run
                // checks its own conditions, so either one may do nothing.
                do ReversiCPU.this.createTurnAction().invoke();
                while (ReversiCPU.this.getTimerRunning() && !ReversiCPU.this.getCurrentState().isPlayerTurn());
            }

            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }
        }

        BottomField.setButtonActions$default(
            (BottomField) findCachedViewById(ViewIds.bottomfield),
            this.createPlayerSideAction(), null , null, new SettingsAction(), new ResetBoardAction(),
            null, null, null, null, 486, null
        );

        LinearLayout backgroundLayout = (LinearLayout) findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkExpressionValueIsNotNull(backgroundLayout, "ll_background");
        this.createGrid(
            backgroundLayout, 8, 8, null, this.getCellDrawableProvider(),
            null, Integer.valueOf(1), Integer.valueOf(3),
            Integer.valueOf(com.dorvolio.online3d.classic.R.color.black), true, false
        );

        LinearLayout rowsLayout = (LinearLayout) findCachedViewById(ViewIds.ll_rows);
        Intrinsics.checkExpressionValueIsNotNull(rowsLayout, "ll_rows");

        int rows = 8;
        int cols = 8;
        Integer padding = 1;
        Integer space = 3;
        this.createGrid(
            rowsLayout, rows, cols, this.createMoveAction(), null, null,
            padding, space, null, true, false
        );
    }

    /**
     * Builds the undo step. It acts only while the timer runs and the game is not over, and the &&
     * order means undo() on the state is tried only once both hold. A false result from undo()
     * leaves the screen untouched.
     */
    final Function0<Unit> createTurnAction() {

        final class TurnAction extends Lambda implements Function0 {

            TurnAction() {
                super(0);
            }

            public final void perform() {
                if (ReversiCPU.this.getTimerRunning() &&
                    !ReversiCPU.this.getGameEnded() &&
                    ReversiCPU.this.getCurrentState().undo()
                ) {
                    //clear the last used background
                    ImageView lastView = ReversiCPU.this.getLastMoveView();
                    if (lastView != null)
                        lastView.setBackground(null);

                    // A null mark lets the next playMove skip clearing a cell that no longer holds
                    // the latest move.
                    ReversiCPU.this.setLastMoveView(null);

                    //Render board
                    ReversiCPU.this.renderBoard(ReversiCPU.this.getCurrentState());

                    //Render Top panel data
                    ((TopField)ReversiCPU.this.findCachedViewById(ViewIds.topfield))
                        .setTurn(ReversiCPU.this.getCurrentState().isPlayerTurn());

                    //show valid moves
                    ReversiCPU.this.showValidMoves(true);
                }
            }

            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }
        }

        return new TurnAction();
    }


    /**
     * Copies the whole board from gs into the images and also makes gs the current state. Only
     * empty cells (value 0) stay clickable and focusable, so taps on occupied cells never reach
     * MoveAction.
     */
    private final void renderBoard(ReversiGameState gs) {
        this.currentState = gs;

        for (int i =0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                int player = gs.getBoard()[i][j];
                this.getBoardImage(i, j).setImageResource(getDrawableFor(player));
                this.getBoardImage(i, j).setClickable(player == 0);
                this.getBoardImage(i, j).setFocusable(player == 0);
            }

        ((TopField)this.findCachedViewById(ViewIds.topfield)).setCounts(
            String.valueOf(this.currentState.getPlayer1Score()),
            String.valueOf(this.currentState.getPlayer2Score())
        );
    }

    /**
     * Applies a move at (x, y) for the current player. The timer goes off first, so no tap or undo
     * is accepted during the animation. The indicators are hidden while the valid-move list still
     * describes the position before the move.
     */
    void playMove(int x, int y) {
        this.playSound("move");
        this.setTimerRunning(false);
        this.showValidMoves(false);

        ReversiGameState s = this.currentState;
        if(s == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 


        // The flip list for (x, y) is read before makeMove runs, while the state still holds the
        // position the move was chosen in.
        for (Pair<Integer,Integer> pair: s.getFlippedDiscs()[x][y])
            AppUtilsKt.flipImage$default(
                this.getBoardImage((int) pair.getFirst(),(int) pair.getSecond()),
                this.getDrawableFor(this.activePlayer()),
                null, 2, null
            );

        this.getBoardImage(x, y).setFocusable(false);
        this.getBoardImage(x, y).setClickable(false);
        this.getBoardImage(x, y).setImageResource(this.getDrawableFor(this.activePlayer()));

        // Recorded before makeMove so advanceTurn can later compare it with the current player.
        this.previousPlayer = this.activePlayer();

        s = this.currentState;
        if(s == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 

        //plays the move
        s.makeMove(this.activePlayer(), x, y);

        //clear the last used background
        ImageView lastView = this.getLastMoveView();
        if (lastView != null)
            lastView.setBackground(null);

        // The played cell becomes the new mark. Its highlight is drawn only when last-move display
        // is on, but the cell is remembered either way so its background can be cleared later.
        lastView =  this.getBoardImage(x, y);
        this.lastMoveView = lastView;

        if (this.isShowLastMove())
            AppUtilsKt.setRoundedBackground$default(
                lastView, 4, com.dorvolio.online3d.classic.R.color.orange, 0,
                Integer.valueOf(com.dorvolio.online3d.classic.R.color.green_profile), 4, null
            );

        //render the board and then switch turns
        (new Handler()).postDelayed(

            new Runnable() {
                @Override
                public final void run() {
                    // Runs 1050 ms after the move, on the thread that created the Handler, which
                    // leaves time for the flip animations. Rendering comes before advanceTurn so
                    // the board and scores match the new state when the turn passes.
                    ReversiCPU.this.renderBoard(ReversiCPU.this.getCurrentState());

                    ReversiCPU.this.advanceTurn();
                }
            }, 1050L
        );
    }

    /**
     * Maps a board value to an image: 1 and 2 get the two piece drawables, and any other value
     * gets a transparent colour resource, which blanks the cell.
     */
    private final int getDrawableFor(int player) {
        switch(player) {
            case 1:
                return com.dorvolio.online3d.classic.R.drawable.ic_player1_reversi;
            case 2:
                return com.dorvolio.online3d.classic.R.drawable.ic_player2_reversi;
            default:
                return com.dorvolio.online3d.classic.R.color.transparent;
        }
    }

    /**
     * Draws or clears the indicator on each cell in the valid-move list as it stands at call time.
     * Hiding therefore reaches the cells that were shown only while the state is unchanged.
     */
    private final void showValidMoves(boolean show) {
        ReversiGameState s = this.currentState;
        if(s == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 

        ArrayList<Pair<Integer,Integer>> validMoves = s.getValidMoves();
        if (show) 
            for (Pair<Integer,Integer> pair: validMoves)
                this.getBoardImage((int) pair.getFirst(),(int) pair.getSecond()).setImageResource(com.dorvolio.online3d.classic.R.drawable.ic_indicator_valid);
        else
            for (Pair<Integer,Integer> pair: validMoves) 
                this.getBoardImage((int) pair.getFirst(),(int) pair.getSecond()).setImageResource(com.dorvolio.online3d.classic.R.color.transparent);
    }

    /**
     * Non-null accessor used by the inner actions; throws if initBoard has not run.
     */
    public final ReversiGameState getCurrentState() {
        ReversiGameState state = this.currentState;
        if(state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        } 

        return state;
    }

    public final void setLastMoveView(ImageView lastMoveView) {
        this.lastMoveView = lastMoveView;
    }

    public final ImageView getLastMoveView() {
        return this.lastMoveView;
    }

    /**
     * Tap handler for the second grid. A move is played only while the timer runs, the game is not
     * over and the state accepts (x, y).
     */
    public final Function2<Integer, Integer, Unit> createMoveAction() {

        final class MoveAction extends Lambda implements Function2 {


            MoveAction() {
                super(2);
            }

            @Override
            public Object invoke(Object x, Object y) {
                this.tryMove((int) x, (int) y);
                return Unit.INSTANCE;
            }

            public final void tryMove(int x, int y) {
                if (ReversiCPU.this.getTimerRunning() &&
                    !ReversiCPU.this.getGameEnded() &&
                    ReversiCPU.this.getCurrentState().isValidMove(x, y))
                    ReversiCPU.this.playMove(x, y);
            }
        }

        return new MoveAction();
    }

    /**
     * Looks a view up once and caches it. A null result is stored too, but because get then
     * returns null again, the next call repeats findViewById.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();

        View result = (View) this.viewCache.get(id);

        if (result == null) {
            result = this.findViewById(id);
            this.viewCache.put(id, result);
        }

        return result;
    }

    /**
     * Back runs the same action as the bottom bar's player-side button instead of the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        this.createPlayerSideAction().invoke();
    }

    /**
     * Setup runs only when finishIfRestored returns true. The start sound is delayed by 400 ms.
     * The board is then built, filled by setUpBoard and rendered, and indicators appear only if
     * the local player moves first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.finishIfRestored(savedInstanceState)) {
            (new Handler()).postDelayed(

                new Runnable() {
                    @Override
                    public final void run() {
                        ReversiCPU.this.playSound("start");
                    }
                }, 400L
            );

            // initBoard must come first because it creates the state used by the calls that
            // follow.
            this.initBoard();
            ReversiGameState state = this.currentState;
            if(state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            } 

            state.setUpBoard();

            ReversiGameState tempVar = this.currentState;
            if(tempVar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            } 
            this.renderBoard(tempVar);

            this.showValidMoves(this.isLocalMove());
        }

    }
}
