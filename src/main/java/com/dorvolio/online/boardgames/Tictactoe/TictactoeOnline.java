/*
 * Runs a two-device game in which each side keeps its own GameState and the two exchange moves as
 * [row, column] lists. A local click sends the move first and then applies it. A move from the
 * opponent arrives through createMoveReceiver, is checked, and goes through the same applyMove.
 * applyMove updates the state, highlights the cell, records a copy of the board in the saved
 * games, redraws and calls updateStatus. updateStatus lets clicks through only while it is this
 * device's turn.
 */
package com.dorvolio.online.boardgames.Tictactoe;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.HashMap;

public final class TictactoeOnline extends ActivityGame {

    public GameState currentState;
    /**
     * The board view of the latest move, grayed when the next move is applied.
     */
    private ImageView lastCell;
    private HashMap<Integer, View> viewCache;

    private int getCurrentPlayer() {
        return currentState.getCurrentPlayer();
    }

    private void updateStatus() {
        PlayerSide w = currentState.getWinner();
        if (w != null) {
            setTimerRunning(false);
            gameEnded(w, null);
        } else {
            // The timer gates local clicks. isTurnOf is true when the flag differs from
            // player1Turn, so the timer runs only on this device's turn, and the clock restarts
            // for the side now to move. Example: after its own move, player one's device (flag
            // false) sees player1Turn false and stops its timer.
            setTimerRunning(currentState.isTurnOf(isPlayer2Role()));
            ((TopField) findCachedViewById(ViewIds.topfield)).startClock(currentState.isPlayerOneTurn(), 50000L,
                    true);
        }
    }

    private void setupBoard() {
        setTxtChatWindow(new TextView(this));
        currentState = new GameState();
        // A detached view, so the first move's gray-out touches no board cell.
        lastCell = new ImageView(this);
        LinearLayout layout = (LinearLayout) findCachedViewById(ViewIds.ll_background);
        // getCellBackgroundProvider supplies the cell background, the same drawable for every cell.
        createGrid(layout, 12, 12, createCellClickListener(), getCellBackgroundProvider(), null,
                Integer.valueOf(3), null, Integer.valueOf(R.color.red), true, false);
    }

    private void setupBottomField() {
        setupOpponentInfo(getOpponentGame());
        BottomField.setButtonActions$default((BottomField) findCachedViewById(ViewIds.bottomfield), createQuitAction(), null,
                null, (Function0<Unit>) () -> {
                    // openSettingsDialog returns an action that is run at once.
                    openSettingsDialog(true, false, false, false, true, false, null)
                            .invoke();
                    return Unit.INSTANCE;
                }, null, null, createChatAction(), null, null, 438, null);
    }

    private void drawState(GameState state) {
        currentState = state;
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                int player = state.getCells()[r][c];
                getBackgroundImage(r, c).setImageResource(getCellImage(player));
                // Only empty cells stay clickable, so a cell cannot be chosen twice locally.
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
                return R.color.transparent;
        }
    }

    public final Function2<Integer, Integer, Integer> getCellBackgroundProvider() {
        return OnlineCellBackground.INSTANCE;
    }

    public final Function2<Integer, Integer, Unit> createCellClickListener() {
        return (rowId, colId) -> {
            if (getTimerRunning()) {
                if (!getGameEnded()) {
                    // The move goes out as [row, column] before it is applied here; this is the
                    // two-element order createMoveReceiver reads.
                    ArrayList<Integer> move = new ArrayList<>();
                    move.add(rowId);
                    move.add(colId);
                    sendTurnUpdate(move);
                    applyMove(rowId, colId);
                }
            }
            return Unit.INSTANCE;
        };
    }

    public final Function1<ArrayList<Long>, Unit> createMoveReceiver() {
        return it -> {
            // Malformed messages are dropped: null, fewer than two entries, or a null coordinate.
            if (it == null || it.size() < 2 || it.get(0) == null || it.get(1) == null) {
                return Unit.INSTANCE;
            }
            // Read through Number, so any boxed numeric type in the list is accepted.
            long row = ((Number) it.get(0)).longValue();
            long col = ((Number) it.get(1)).longValue();
            // Out-of-range coordinates are ignored before they can index the board.
            if (row < 0 || row >= 12 || col < 0 || col >= 12) {
                return Unit.INSTANCE;
            }
            // A move whose cell is already taken is ignored, so a repeated delivery of a move
            // already applied does not replay it.
            if (currentState.getCells()[(int) row][(int) col] != 0) {
                return Unit.INSTANCE;
            }
            applyMove((int) row, (int) col);
            return Unit.INSTANCE;
        };
    }

    private void applyMove(int rowId, int colId) {
        playSound("move");
        if (lastCell != null) {
            lastCell.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
        }
        // getCurrentPlayer is read before makeMove flips the turn, so the stone goes to the side
        // that moved.
        currentState.makeMove(getCurrentPlayer(), rowId, colId);
        lastCell = getBackgroundImage(rowId, colId);
        if (isShowLastMove()) {
            getBackgroundImage(rowId, colId).setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        }
        // Stores a copy, so later moves do not change the recorded board.
        getSavedGames().add(new TurnRecord(currentState.copyCells(), null, null));
        drawState(currentState);
        updateStatus();
    }

    public View findCachedViewById(int id) {
        // Built lazily. A view that findViewById cannot find is stored as null and looked up again
        // next time.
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
        // Back runs the quit action instead of the default behaviour.
        createQuitAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The clock starts on player one's turn. Player one waits for the opponent to connect, and
        // player two announces it is ready. The move receiver is set last.
        if (finishIfRestored(savedInstanceState)) {
            setupBoard();
            setupBottomField();
            ((TopField) findCachedViewById(ViewIds.topfield)).startClock(true, 50000L, true);

            if (!isPlayer2Role()) {
                startAsHost();
            } else {
                joinAsSecondPlayer();
            }

            // By this point setupBoard has created currentState, which the receiver reads on every
            // incoming move.
            handleChatChildListener(createMoveReceiver());
        }
    }
}
