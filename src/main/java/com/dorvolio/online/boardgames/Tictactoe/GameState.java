/*
 * Holds a five-in-a-row game as Integer cells (0 empty, 1 or 2 for a player's stone), the side to
 * move, the result once decided, and a stack of board snapshots. makeMove places a stone, runs
 * checkWinner for that player and flips the turn. saveSnapshot pushes a copy of the board onto the
 * front of the history, and undo pops it, restores the next snapshot or an empty board, and flips
 * the turn back.
 */
package com.dorvolio.online.boardgames.Tictactoe;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 12x12 board with five-in-a-row win lines, the side to move and an undo history.
public final class GameState implements Serializable {

    /**
     * Indexed [row][column]. The constructor sets every cell to 0 because Integer elements start
     * as null, and the != 0 and == player checks would fail when unboxing null.
     */
    private Integer[][] cells;
    private boolean player1Turn;
    private PlayerSide winner;
    /**
     * The most recent snapshot is at index 0.
     */
    private List<Integer[][]> history;

    public GameState() {
        Integer[][] board = new Integer[12][12];
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                board[r][c] = 0;
            }
        }
        cells = board;
        history = new ArrayList<>();
        player1Turn = true;
    }

    public final void saveSnapshot() {
        history.add(0, copyCells());
    }

    public final boolean undo() {
        if (history.size() > 0) {
            // The head is the board as it stands now, so dropping it exposes the position before.
            // Example: snapshots saved after moves 1 and 2 give [b2, b1]; undo removes b2 and
            // copies b1 into cells. If only [b1] is left, undo clears the board.
            history.remove(0);
            if (history.size() > 0) {
                for (int r = 0; r < 12; r++) {
                    for (int c = 0; c < 12; c++) {
                        cells[r][c] = history.get(0)[r][c];
                    }
                }
            } else {
                for (int r = 0; r < 12; r++) {
                    for (int c = 0; c < 12; c++) {
                        cells[r][c] = 0;
                    }
                }
            }
            player1Turn = !player1Turn;
            return true;
        }
        return false;
    }

    public final int countMoves() {
        int m = 0;
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                if (cells[r][c] != 0) {
                    m++;
                }
            }
        }
        return m;
    }

    public final PlayerSide getWinner() {
        return winner;
    }

    public final void checkWinner(int currentPlayer) {

        // Each scan starts a run of five only where it fits: columns 0..7 keep c+4 at 11 or below.
        // The break leaves only the inner loop, so later scans still run but never clear winner.
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c <= 7; c++) {
                if (cells[r][c] == currentPlayer && cells[r][c + 1] == currentPlayer && cells[r][c + 2] == currentPlayer
                        && cells[r][c + 3] == currentPlayer && cells[r][c + 4] == currentPlayer) {
                    winner = currentPlayer == 1 ? PlayerSide.PLAYER1 : PlayerSide.PLAYER2;
                    break;
                }
            }
        }

        for (int c = 0; c < 12; c++) {
            for (int r = 0; r <= 7; r++) {
                if (cells[r][c] == currentPlayer && cells[r + 1][c] == currentPlayer && cells[r + 2][c] == currentPlayer
                        && cells[r + 3][c] == currentPlayer && cells[r + 4][c] == currentPlayer) {
                    winner = currentPlayer == 1 ? PlayerSide.PLAYER1 : PlayerSide.PLAYER2;
                    break;
                }
            }
        }

        for (int r = 0; r <= 7; r++) {
            for (int c = 0; c <= 7; c++) {
                if (cells[r][c] == currentPlayer && cells[r + 1][c + 1] == currentPlayer && cells[r + 2][c + 2] == currentPlayer
                        && cells[r + 3][c + 3] == currentPlayer && cells[r + 4][c + 4] == currentPlayer) {
                    winner = currentPlayer == 1 ? PlayerSide.PLAYER1 : PlayerSide.PLAYER2;
                    break;
                }
            }
        }

        // Anti-diagonal runs go up and to the right, so rows start at 4 to keep r-4 at 0 or above.
        for (int r = 4; r < 12; r++) {
            for (int c = 0; c <= 7; c++) {
                if (cells[r][c] == currentPlayer && cells[r - 1][c + 1] == currentPlayer && cells[r - 2][c + 2] == currentPlayer
                        && cells[r - 3][c + 3] == currentPlayer && cells[r - 4][c + 4] == currentPlayer) {
                    winner = currentPlayer == 1 ? PlayerSide.PLAYER1 : PlayerSide.PLAYER2;
                    break;
                }
            }
        }

        if (winner == null && countMoves() == 144) {
            // No line of five and the board is full: the game is a draw.
            winner = PlayerSide.DRAW;
        }
    }

    public final void makeMove(int player, int row, int column) {
        // There is no bounds check, so row and column must be 0..11 or the array access throws.
        cells[row][column] = player;
        checkWinner(player);
        player1Turn = !player1Turn;
    }

    public final boolean isTurnOf(boolean isPlayerOne) {
        // True exactly when the argument differs from player1Turn. Example: with player one to
        // move, passing false gives true and passing true gives false.
        return player1Turn && !isPlayerOne || !player1Turn && isPlayerOne;
    }

    public final Integer[][] copyCells() {
        Integer[][] copy = new Integer[12][12];
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                // Integer values are immutable, so sharing them between the arrays leaves the copy
                // unaffected by later moves.
                copy[r][c] = cells[r][c];
            }
        }
        return copy;
    }

    public final boolean isPlayerOneTurn() {
        return player1Turn;
    }

    public final int getCurrentPlayer() {
        return player1Turn ? 1 : 2;
    }

    /**
     * Returns the live array, not a copy, so any write through it changes the game.
     */
    public final Integer[][] getCells() {
        return cells;
    }

}
