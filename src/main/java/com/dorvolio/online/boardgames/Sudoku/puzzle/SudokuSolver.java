/*
 * Checks and completes a Sudoku grid in place, where 0 marks an empty cell. solve fills empty
 * cells by backtracking directly in the caller's array, then checks every given value, so after a
 * true result the array holds a full solution.
 */
package com.dorvolio.online.boardgames.Sudoku.puzzle;

import java.util.HashSet;

public final class SudokuSolver {
  private Integer[][] grid;

  public SudokuSolver(Integer[][] grid) {
    this.grid = grid;
  }

  private final boolean isValidAt(int y, int x) {
    HashSet<Integer> seen = new HashSet<>();

    for(int i = 0; i <= 8; ++i) {
      if (seen.contains(this.grid[y][i])) {
        return false;
      }

      // Values outside 1 to 9, such as 0, are never added to seen, so empty cells never count as
      // duplicates.
      if (this.grid[y][i] > 0 && this.grid[y][i] < 10) {
        seen.add(this.grid[y][i]);
      }
    }

    seen.clear();

    for(int i = 0; i <= 8; ++i) {
      if (seen.contains(this.grid[i][x])) {
        return false;
      }

      if (this.grid[i][x] > 0 && this.grid[i][x] < 10) {
        seen.add(this.grid[i][x]);
      }
    }

    seen.clear();
    // Rounding down to a multiple of 3 finds the box corner, so cell (5,7) checks the box starting
    // at (3,6).
    int boxY = y / 3 * 3;
    int boxX = x / 3 * 3;

    for(int dy = 0; dy <= 2; ++dy) {
      for(int dx = 0; dx <= 2; ++dx) {
        int row = boxY + dy;
        int column = boxX + dx;
        if (seen.contains(this.grid[row][column])) {
          return false;
        }

        if (this.grid[row][column] > 0 && this.grid[row][column] < 10) {
          seen.add(this.grid[row][column]);
        }
      }
    }

    return true;
  }

  private final boolean canPlace(int y, int x, int candidate) {
    for(int i = 0; i <= 8; ++i) {
      if (this.grid[y][i] == candidate) {
        return false;
      }
    }

    for(int i = 0; i <= 8; ++i) {
      if (this.grid[i][x] == candidate) {
        return false;
      }
    }

    int boxY = y / 3 * 3;
    int boxX = x / 3 * 3;

    for(int dy = 0; dy <= 2; ++dy) {
      for(int dx = 0; dx <= 2; ++dx) {
        if (this.grid[boxY + dy][boxX + dx] == candidate) {
          return false;
        }
      }
    }

    return true;
  }

  // backtracking that walks down each column before moving to the next one
  private final boolean solveFrom(int y, int x) {
    // Past the last row the walk moves to row 0 of the next column, and passing column 8 means
    // every cell has been filled.
    if (y == 9) {
      ++x;
      if (x == 9) {
        return true;
      }

      y = 0;
    }

    // Given cells are skipped unchecked; the isValid call in solve catches givens that clash with
    // each other.
    if (this.grid[y][x] != 0) {
      return this.solveFrom(y + 1, x);
    }

    for(int candidate = 1; candidate <= 9; ++candidate) {
      if (this.canPlace(y, x, candidate)) {
        this.grid[y][x] = candidate;
        if (this.solveFrom(y + 1, x)) {
          return true;
        }
      }
    }

    // Resetting the cell to 0 before backtracking keeps a failed guess from blocking candidates
    // tried again by earlier cells.
    this.grid[y][x] = 0;
    return false;
  }

  public final boolean solve() {
    return this.solveFrom(0, 0) && this.isValid();
  }

  public final boolean isValid() {
    for(int y = 0; y <= 8; ++y) {
      for(int x = 0; x <= 8; ++x) {
        if (this.grid[y][x] != 0 && !this.isValidAt(y, x)) {
          return false;
        }
      }
    }

    return true;
  }
}
