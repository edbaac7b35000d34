/*
 * Keeps a two-player Sudoku game: a 9 by 9 grid of Integer cells where 0 means empty, whose turn
 * it is, both scores and the final outcome. A move flips the turn, then tests the value by placing
 * it on a copy of the grid and asking SudokuSolver whether that copy can still be completed. The
 * solver fills only the copy. Scores rise or fall by the placed digit, and once all 81 cells are
 * non-zero the outcome is set from the scores.
 */
package com.dorvolio.online.boardgames.Sudoku;

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuSolver;

import kotlin.Pair;

import java.io.Serializable;

public final class SudokuBoard implements Serializable {
  private Integer[][] grid;
  private boolean player1Turn = true;
  private int score1;
  private int score2;
  private PlayerSide outcome;

  public SudokuBoard() {
    Integer[][] rows = new Integer[9][];
    int rowCount = rows.length;
    Integer zero = 0;

    for(int y = 0; y < rowCount; ++y) {
      Integer[] row = new Integer[9];
      int columnCount = row.length;

      for(int x = 0; x < columnCount; ++x) {
        row[x] = zero;
      }

      rows[y] = row;
    }

    this.grid = rows;
    this.player1Turn = true;
    new Pair<>(zero, zero);
  }

  /**
   * Stores the caller's array itself, not a copy, so later writes through either reference are
   * seen by both; the grid built by this() is dropped.
   */
  public SudokuBoard(Integer[][] table) {
    this();
    this.grid = table;
  }

  /**
   * Fills in defaulted arguments from mask: bit 16 makes score true and bit 32 makes override
   * false, whatever was passed; other bits and marker are ignored.
   */
  public static boolean makeMove$default(SudokuBoard board, int y, int x, int player, int value, boolean score, boolean override, int mask, Object marker) {
    if ((mask & 16) != 0) {
      score = true;
    }

    if ((mask & 32) != 0) {
      override = false;
    }

    return board.makeMove(y, x, player, value, score, override);
  }

  /**
   * Fresh rows are filled cell by cell so the solver can write into the copy without touching this
   * grid; turn, scores and outcome are not carried over.
   */
  public final SudokuBoard copy() {
    Integer[][] rows = new Integer[9][];
    int rowCount = rows.length;

    for(int y = 0; y < rowCount; ++y) {
      Integer[] row = new Integer[9];
      int columnCount = row.length;

      for(int x = 0; x < columnCount; ++x) {
        row[x] = 0;
      }

      rows[y] = row;
    }

    for(int y = 0; y < 9; ++y) {
      for(int x = 0; x < 9; ++x) {
        rows[y][x] = this.grid[y][x];
      }
    }

    return new SudokuBoard(rows);
  }

  /**
   * Any player number other than 1 counts as player 2, and add false subtracts, so a score can go
   * below zero.
   */
  public final void addScore(int player, boolean add, int amount) {
    if (add) {
      if (player == 1) {
        this.score1 += amount;
      } else {
        this.score2 += amount;
      }
    } else if (player == 1) {
      this.score1 -= amount;
    } else {
      this.score2 -= amount;
    }

  }

  public final void setOutcome(PlayerSide outcome) {
    this.outcome = outcome;
  }

  // each cell is encoded as three digits: row, column, value
  public final void loadBoardString(String boardString) {
    int i = 0;

    // The length is divided by 3 and any remainder dropped, so one or two trailing characters are
    // ignored; "047815" sets row 0 column 4 to 7 and row 8 column 1 to 5, and a non-digit throws
    // NumberFormatException.
    for(int count = boardString.length() / 3; i < count; ++i) {
      int y = Integer.parseInt(String.valueOf(boardString.charAt(i * 3)));
      int x = Integer.parseInt(String.valueOf(boardString.charAt(i * 3 + 1)));
      int value = Integer.parseInt(String.valueOf(boardString.charAt(i * 3 + 2)));
      this.setCell(y, x, value);
    }

  }

  public final void loadBoard(Integer[][] board) {
    for(int y = 0; y < 9; ++y) {
      for(int x = 0; x < 9; ++x) {
        this.setCell(y, x, board[y][x]);
      }
    }

  }

  public final boolean isValidMove(int y, int x, int value) {
    SudokuBoard copy = this.copy();
    copy.setCell(y, x, value);
    return (new SudokuSolver(copy.grid)).solve();
  }

  public final boolean makeMove(int y, int x, int player, int value, boolean score, boolean override) {
    // The turn flips before validation, so it passes to the other player even when the move is
    // rejected.
    this.player1Turn = !this.player1Turn;
    boolean isValidMove = this.isValidMove(y, x, value);
    if (score) {
      // The score changes by the digit itself: a valid 7 by player 1 adds 7 to score1, an invalid
      // one takes 7 away.
      this.addScore(player, isValidMove, value);
    }

    // With override the value is written even when the solver finds the grid cannot be completed.
    if (isValidMove || override) {
      this.grid[y][x] = value;
      if (this.isFull()) {
        this.updateOutcome();
      }

      return true;
    } else {
      return false;
    }
  }

  public final void setCell(int y, int x, int value) {
    this.grid[y][x] = value;
  }

  public final Integer[][] getGridCopy() {
    Integer[][] rows = new Integer[9][];
    int rowCount = rows.length;

    for(int y = 0; y < rowCount; ++y) {
      Integer[] row = new Integer[9];
      int columnCount = row.length;

      for(int x = 0; x < columnCount; ++x) {
        row[x] = 0;
      }

      rows[y] = row;
    }

    for(int y = 0; y < 9; ++y) {
      for(int x = 0; x < 9; ++x) {
        rows[y][x] = this.grid[y][x];
      }
    }

    return rows;
  }

  public final int getScore1() {
    return this.score1;
  }

  public final int getScore2() {
    return this.score2;
  }

  public final boolean isPlayer1Turn() {
    return this.player1Turn;
  }

  public final int getCurrentPlayer() {
    return this.player1Turn ? 1 : 2;
  }

  /**
   * Returns the live array, so writes through it skip move checks and scoring.
   */
  public final Integer[][] getGrid() {
    return this.grid;
  }

  public final int countFilled() {
    int count = 0;

    for(int y = 0; y < 9; ++y) {
      for(int x = 0; x < 9; ++x) {
        if (this.grid[y][x] != 0) {
          ++count;
        }
      }
    }

    return count;
  }

  public final PlayerSide getOutcome() {
    return this.outcome;
  }

  public final boolean isFull() {
    return this.countFilled() == 81;
  }

  /**
   * Equal scores give DRAW, otherwise the higher score wins.
   */
  public final void updateOutcome() {
    this.outcome = this.score1 == this.score2 ? PlayerSide.DRAW : (this.score1 > this.score2 ? PlayerSide.PLAYER1 : PlayerSide.PLAYER2);
  }
}
