/*
 * Runs a game on one shared GameState. A cell click draws the mover's stone and applies the move
 * to the state. It then highlights the cell and redraws the whole board, so occupied cells stop
 * taking clicks. Finally updateStatus either ends the game or saves a snapshot for undo. The undo
 * button rolls the state back one snapshot and redraws. Clicks are acted on only while the timer
 * runs and the game has not ended.
 */
package com.dorvolio.online.boardgames.Tictactoe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;

// 12x12 five-in-a-row where both players take turns on the same device.
public class TictactoeMultiplayer extends ActivityGame {

    public GameState currentState;
    /**
     * The view of the most recent move; it is grayed when the next move or an undo happens.
     */
    private ImageView lastCell;
    private HashMap<Integer, View> viewCache;

    private int getCurrentPlayer() {
        return currentState.getCurrentPlayer();
    }

    void updateStatus() {
        PlayerSide w = currentState.getWinner();
        if (w != null) {
            setTimerRunning(false);
            endGameWithWinner(w);
        } else {
            // Saving after each move keeps the history head equal to the current board, which undo
            // relies on to step back exactly one move.
            currentState.saveSnapshot();
            ((TopField) findCachedViewById(ViewIds.topfield)).setTurn(currentState.isPlayerOneTurn());
        }
    }

    private void setupBoard() {
        currentState = new GameState();
        // A detached view, so graying it on the first move touches no board cell.
        lastCell = new ImageView(this);
        LinearLayout layout = (LinearLayout) findCachedViewById(ViewIds.ll_background);
        createGrid(layout, 12, 12, createCellClickListener(), getCellBackgroundProvider(), null,
                Integer.valueOf(3), null, Integer.valueOf(R.color.red), true, false);
    }

    void setupBottomField() {
        BottomField.setButtonActions$default((BottomField) findCachedViewById(ViewIds.bottomfield), createPlayerSideAction(), null, null,
                (Function0<Unit>) () -> {
                    // openSettingsDialog returns an action, which is run at once.
                    openSettingsDialog(true, false, false, false, true, false, null)
                            .invoke();
                    return Unit.INSTANCE;
                }, createUndoAction(), null, null, null, null, 486, null);
    }

    Function0<Unit> createUndoAction() {
        return () -> {
            if (currentState.undo()) {
                // After an undo lastCell is null, so a second undo or the next move skips the
                // graying.
                if (lastCell != null) {
                    lastCell.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
                }
                lastCell = null;
                drawState(currentState);
                ((TopField) findCachedViewById(ViewIds.topfield)).setTurn(currentState.isPlayerOneTurn());
            }
            return Unit.INSTANCE;
        };
    }

    private void drawState(GameState state) {
        // Also replaces currentState, so the redraw and later moves work on the same object.
        currentState = state;
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                int player = state.getCells()[r][c];
                getBackgroundImage(r, c).setImageResource(getCellImage(player));
                // Only empty cells (0) stay clickable, which keeps a cell from being played twice.
                getBackgroundImage(r, c).setClickable(player == 0);
                getBackgroundImage(r, c).setFocusable(player == 0);
            }
        }
    }

    private int getCellImage(int player) {
        switch (player) {
            case 1:
                return R.drawable.ic_player1_tictactoe;
            case 2:
                return R.drawable.ic_player2_tictactoe;
            default:
                // Empty cells, and any value other than 1 or 2, show the transparent color.
                return R.color.transparent;
        }
    }

    public final GameState getCurrentState() {
        return currentState;
    }

    public final ImageView getLastCell() {
        return lastCell;
    }

    public final void setLastCell(ImageView lastCell) {
        this.lastCell = lastCell;
    }

    public final Function2<Integer, Integer, Integer> getCellBackgroundProvider() {
        return MultiplayerCellBackground.INSTANCE;
    }

    public final Function2<Integer, Integer, Unit> createCellClickListener() {
        return (rowId, colId) -> {
            if (getTimerRunning() && !getGameEnded()) {
                playSound("move");
                // The stone uses getCurrentPlayer before makeMove flips the turn; read afterwards
                // it would draw the other player's stone.
                getBackgroundImage(rowId, colId).setImageResource(getCellImage(getCurrentPlayer()));
                if (lastCell != null) {
                    lastCell.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
                }
                currentState.makeMove(getCurrentPlayer(), rowId, colId);
                lastCell = getBackgroundImage(rowId, colId);
                if (isShowLastMove()) {
                    getBackgroundImage(rowId, colId).setBackgroundColor(ContextCompat.getColor(this, R.color.green));
                }
                ((TopField) findCachedViewById(ViewIds.topfield)).setTurn(currentState.isPlayerOneTurn());

                drawState(currentState);
                updateStatus();
            }
            return Unit.INSTANCE;
        };
    }

    public View findCachedViewById(int id) {
        // Built lazily. A view that findViewById cannot find is stored as null and looked up again
        // on the next call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Back runs the same action as the player-side button instead of the default behaviour.
        createPlayerSideAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (finishIfRestored(savedInstanceState)) {
            // Posts the start sound 400 ms later on the current thread's looper.
            new Handler().postDelayed(
                    () -> playSound("start"), 400
            );
            setupBoard();
            setupBottomField();
        }
    }
}
