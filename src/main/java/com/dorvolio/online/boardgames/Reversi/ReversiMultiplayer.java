package com.dorvolio.online.boardgames.Reversi;

import android.os.Bundle;

import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;

import kotlin.Unit;

/**
 * Reversi for two players on one device: ReversiCPU's board, with both sides moving from the
 * screen. Undo takes back one move.
 */
public class ReversiMultiplayer extends ReversiCPU {

    @Override
    void endGame(PlayerSide winner) {
        this.endGameWithWinner(winner);
    }

    @Override
    boolean isLocalMove() {
        return true;
    }

    // The top field keeps its own names for the two sides.
    @Override
    void setupPlayers() {
    }

    @Override
    void announceNoMoves() {
        // The side that just moved moves again, so the other side, named on the top field, passes.
        if (this.previousPlayer == this.getCurrentState().getCurrentPlayer()) {
            TopField top = (TopField) this.findCachedViewById(ViewIds.topfield);
            this.showToast((this.previousPlayer == 1 ? top.getPlayer2Name() : top.getPlayer1Name()) + " has no valid moves");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing())
            ((BottomField) this.findCachedViewById(ViewIds.bottomfield)).setButtonActions(null, null, null, () -> {
                this.openSettingsDialog(true, false, false, false, true, false, null).invoke();
                return Unit.INSTANCE;
            }, this.createTurnAction(), null, null, null, null);
    }
}
