/*
 * Turns the local two-player Reversi screen into an online match. isLocalMove decides which side's
 * taps count by comparing whose turn it is with the player-2 role. playMove sends a local move
 * before applying it, then stores a board copy and restarts the turn clock after every move, local
 * or received. onCreate wires the quit and chat buttons, starts as host or joins as the second
 * player, and registers the listener that feeds the opponent's moves into the same playMove. The
 * computer hook does nothing, so the other side's moves come only through that listener.
 */
package com.dorvolio.online.boardgames.Reversi;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online.boardgames.ViewIds;

import kotlin.Unit;

import java.util.ArrayList;

/**
 * Networked Reversi. The host plays player 1 (Black). Each local move goes to the opponent as
 * [row, column], and received moves are played through the same path.
 */
public final class ReversiOnline extends ReversiMultiplayer {

    @Override
    void endGame(PlayerSide winner) {
        this.gameEnded(winner, null);
    }

    @Override
    boolean isLocalMove() {
        // True when isPlayerTurn() and isPlayer2Role() differ. The host and the guest therefore
        // accept taps on opposite turns: with isPlayerTurn() true, the host moves locally and the
        // guest does not.
        return this.getCurrentState().isPlayerTurn() != this.isPlayer2Role();
    }

    @Override
    void setupPlayers() {
        this.setupOpponentInfo(this.getOpponentGame());
    }

    // The opponent's moves arrive from the database.
    @Override
    void makeCpuMove() {
    }

    @Override
    void playMove(int x, int y) {
        // Checked before super.playMove changes the turn. A move that arrived from the opponent is
        // played on the opponent's turn, where this is false, so it is not sent back.
        if (this.isLocalMove()) {
            ArrayList<Integer> move = new ArrayList<>();
            move.add(x);
            move.add(y);
            this.sendTurnUpdate(move);
        }
        // Applied the same way whether the move was tapped here or received.
        super.playMove(x, y);
        // A copy of the board after each move, for the saved game.
        Integer[][] board = new Integer[8][8];
        // Each cell goes into a new array, so later changes to the live board leave the stored
        // record as it was.
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                board[i][j] = this.getCurrentState().getBoard()[i][j];
        this.getSavedGames().add(new TurnRecord(board, null, null));
        ((TopField) this.findCachedViewById(ViewIds.topfield)).startClock(this.getCurrentState().isPlayerTurn(), 50000L, false);
    }

    @Override
    public void onBackPressed() {
        // Back ends the match through the same action as the quit button.
        this.createQuitAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the parent's onCreate already began finishing the activity, no buttons, clock or
        // connection are set up.
        if (!this.isFinishing()) {
            this.setTxtChatWindow(new TextView(this));
            BottomField bottom = (BottomField) this.findCachedViewById(ViewIds.bottomfield);
            bottom.setButtonActions(this.createQuitAction(), null, null, null, null, null, this.createChatAction(), null, null);
            bottom.hideUndoButton();
            ((TopField) this.findCachedViewById(ViewIds.topfield)).startClock(true, 50000L, false);
            // The host starts the match node, and the second player joins the existing one.
            if (!this.isPlayer2Role())
                this.startAsHost();
            else
                this.joinAsSecondPlayer();
            // Each received move is a [row, column] list. Moves that arrive after the game has
            // ended are dropped.
            this.handleChatChildListener(move -> {
                if (!this.getGameEnded())
                    this.playMove(move.get(0).intValue(), move.get(1).intValue());
                return Unit.INSTANCE;
            });
        }
    }
}
