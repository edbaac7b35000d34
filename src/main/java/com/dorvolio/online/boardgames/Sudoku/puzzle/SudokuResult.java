/*
 * Holds a 9 by 9 board for the generator, the shared set of digits 1 to 9, and difficulty levels
 * that each carry a number of clues to keep.
 */
package com.dorvolio.online.boardgames.Sudoku.puzzle;

import java.util.HashSet;
import java.util.Set;

public class SudokuResult {
   public static final Set<Integer> digits = new HashSet<>(9);
   private Integer[][] board = new Integer[9][9];

   public Integer[][] getBoard() {
      return this.board;
   }

   static {
      for(int x = 1; x <= 9; ++x) {
         digits.add(x);
      }

   }

   public static enum SudokuLevel {
      EASY(32),
      MEDIUM(26),
      DIFFICULT(22);

      private int clues;

      private SudokuLevel(int clues) {
         this.clues = clues;
      }

      public int getClues() {
         return this.clues;
      }
   }
}
