package com.dorvolio.online.boardgames.Tictactoe;

import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Random;

// 12x12 five-in-a-row against the computer: the two-player screen, with the computer as player 2
// answering each move at once.
public final class TictactoeCPU extends TictactoeMultiplayer {

    private final Random random = new Random();

    /**
     * A finished game ends with the result dialog. Otherwise the board is snapshotted as for two
     * players, and on player 2's turn the computer's cell is played as a tap would play it.
     */
    @Override
    void updateStatus() {
        PlayerSide w = currentState.getWinner();
        if (w != null) {
            gameEndedCPU(w, null);
        } else {
            super.updateStatus();
            if (!currentState.isPlayerOneTurn()) {
                int cell = chooseCpuMove();
                createCellClickListener().invoke(cell / 12, cell % 12);
            }
        }
    }

    /**
     * Undo takes back the computer's answer and the player's move, so the player moves again.
     */
    @Override
    void setupBottomField() {
        ((TopField) findCachedViewById(ViewIds.topfield)).setupComputerOpponent();
        Function0<Unit> undo = createUndoAction();
        BottomField.setButtonActions$default((BottomField) findCachedViewById(ViewIds.bottomfield), createPlayerSideAction(), null, null,
                openSettingsDialog(true, false, true, false, true, false, null),
                (Function0<Unit>) () -> {
                    undo.invoke();
                    undo.invoke();
                    return Unit.INSTANCE;
                }, null, null, null, null, 486, null);
    }

    /**
     * Returns row * 12 + column: a cell that wins, else one that blocks the player's five, else
     * (not on easy) one that keeps the player's open three from becoming an open four, else the
     * cell that makes the computer's own line longest, nearest the player's lines on a tie. Easy and
     * medium add random noise to that last choice only.
     */
    private int chooseCpuMove() {
        Integer[][] cells = currentState.getCells();
        int best = 0;
        int bestValue = -1;
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                if (cells[r][c] == 0) {
                    int mine = lineValue(cells, 2, r, c);
                    int theirs = lineValue(cells, 1, r, c);
                    int value = mine >= 15 ? 1000 : theirs >= 15 ? 900 : theirs == 14 && getDifficulty() > 0 ? 800
                            : mine * 16 + theirs + random.nextInt(1 + 24 * (2 - getDifficulty()));
                    if (value > bestValue) {
                        bestValue = value;
                        best = r * 12 + c;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Scores a stone of player's on the empty cell (r, c) by the longest line through it in a row,
     * column or diagonal: 3 a stone plus 1 for each open end. 15 or more is five in a row, 14 an
     * open four.
     */
    private int lineValue(Integer[][] cells, int player, int r, int c) {
        int best = 0;
        for (int[] d : new int[][]{{0, 1}, {1, 0}, {1, 1}, {1, -1}}) {
            int value = 3;
            for (int s = -1; s <= 1; s += 2) {
                int i = r + s * d[0];
                int j = c + s * d[1];
                while (i >= 0 && i < 12 && j >= 0 && j < 12 && cells[i][j] == player) {
                    value += 3;
                    i += s * d[0];
                    j += s * d[1];
                }
                if (i >= 0 && i < 12 && j >= 0 && j < 12 && cells[i][j] == 0) {
                    value++;
                }
            }
            best = Math.max(best, value);
        }
        return best;
    }
}
