package com.dorvolio.online.boardgames.Reversi;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import kotlin.Pair;

import java.util.ArrayList;

/**
 * Reversi on an 8x8 board. board[x][y] holds 0 for empty, or 1 or 2 for that player's disc.
 * Player 1 (the person, Black) moves first.
 */
public final class ReversiGameState {

    private int[][] board = new int[8][8];

    private int currentPlayer = 1;

    private PlayerSide winner;

    private ArrayList<Pair<Integer, Integer>> validMoves = new ArrayList<>();

    /**
     * For every cell, the discs a move there would turn for the side to move. Empty when the cell
     * is not a valid move.
     */
    private ArrayList<Pair<Integer, Integer>>[][] flippedDiscs = new ArrayList[8][8];

    /**
     * The board and the side to move before each move. The newest is at index 0.
     */
    private ArrayList<Pair<int[][], Integer>> history = new ArrayList<>();

    public ReversiGameState() {
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                this.flippedDiscs[i][j] = new ArrayList<>();
    }

    /**
     * The four discs in the centre, then player 1's moves are listed.
     */
    public final void setUpBoard() {
        this.board[3][3] = 2;
        this.board[4][4] = 2;
        this.board[3][4] = 1;
        this.board[4][3] = 1;
        this.nextTurn();
    }

    /**
     * Places the disc, turns the discs it encloses and hands the turn to the other side (see
     * nextTurn).
     */
    public final void makeMove(int player, int x, int y) {
        int[][] copy = new int[8][8];
        for (int i = 0; i < 8; i++)
            copy[i] = this.board[i].clone();
        this.history.add(0, new Pair<>(copy, this.currentPlayer));

        for (Pair<Integer, Integer> pair : this.discsTurnedBy(player, x, y))
            this.board[pair.getFirst()][pair.getSecond()] = player;
        this.board[x][y] = player;

        this.currentPlayer = 3 - player;
        this.nextTurn();
    }

    /**
     * Lists the valid moves of the side to move. A side with no move passes, so the other side
     * moves again. When neither side can move the game ends and the side with more discs wins.
     */
    public final void nextTurn() {
        if (this.findMoves(this.currentPlayer))
            return;
        if (this.findMoves(3 - this.currentPlayer)) {
            this.currentPlayer = 3 - this.currentPlayer;
            return;
        }
        int score1 = this.getPlayer1Score();
        int score2 = this.getPlayer2Score();
        this.winner = score1 > score2 ? PlayerSide.PLAYER1 : score2 > score1 ? PlayerSide.PLAYER2 : PlayerSide.DRAW;
    }

    /**
     * Takes back the last move. Returns false when no move is left to take back.
     */
    public final boolean undo() {
        if (this.history.isEmpty())
            return false;

        Pair<int[][], Integer> last = this.history.remove(0);
        this.board = last.getFirst();
        this.currentPlayer = last.getSecond();
        this.winner = null;
        this.nextTurn();
        return true;
    }

    private final boolean findMoves(int player) {
        this.validMoves = new ArrayList<>();
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                this.flippedDiscs[i][j] = this.discsTurnedBy(player, i, j);
                if (this.flippedDiscs[i][j].size() > 0)
                    this.validMoves.add(new Pair<>(i, j));
            }
        return this.validMoves.size() > 0;
    }

    /**
     * The opponent's discs enclosed, in any of the eight directions, between (x, y) and a disc of
     * player. None when the cell is taken.
     */
    private final ArrayList<Pair<Integer, Integer>> discsTurnedBy(int player, int x, int y) {
        ArrayList<Pair<Integer, Integer>> turned = new ArrayList<>();
        if (this.board[x][y] != 0)
            return turned;

        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++) {
                ArrayList<Pair<Integer, Integer>> line = new ArrayList<>();
                int i = x + dx;
                int j = y + dy;
                while (i >= 0 && i < 8 && j >= 0 && j < 8 && this.board[i][j] == 3 - player) {
                    line.add(new Pair<>(i, j));
                    i += dx;
                    j += dy;
                }
                if (i >= 0 && i < 8 && j >= 0 && j < 8 && this.board[i][j] == player)
                    turned.addAll(line);
            }
        return turned;
    }

    private final int countDiscs(int player) {
        int count = 0;
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                if (this.board[i][j] == player)
                    count++;
        return count;
    }

    public final boolean isValidMove(int x, int y) {
        return this.flippedDiscs[x][y].size() > 0;
    }

    public final boolean isPlayerTurn() {
        return this.currentPlayer == 1;
    }

    public final int getCurrentPlayer() {
        return this.currentPlayer;
    }

    /**
     * Returns the live board. Writes to it change the state.
     */
    public final int[][] getBoard() {
        return this.board;
    }

    public final ArrayList<Pair<Integer, Integer>> getValidMoves() {
        return this.validMoves;
    }

    public final ArrayList<Pair<Integer, Integer>>[][] getFlippedDiscs() {
        return this.flippedDiscs;
    }

    public final int getPlayer1Score() {
        return this.countDiscs(1);
    }

    public final int getPlayer2Score() {
        return this.countDiscs(2);
    }

    public final PlayerSide getWinner() {
        return this.winner;
    }
}
