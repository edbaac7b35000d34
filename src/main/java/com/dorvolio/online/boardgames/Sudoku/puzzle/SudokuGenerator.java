/*
 * Builds a filled Sudoku by shuffling the digits 1 to 9 and laying them out in three bands of
 * shifted rows, then blanks randomly chosen cells to leave the clue count a level asks for.
 */
package com.dorvolio.online.boardgames.Sudoku.puzzle;

import java.util.Random;

public class SudokuGenerator {
   public static SudokuResult generate() {
      Integer[] values = SudokuResult.digits.toArray(new Integer[0]);
      shuffle(values);
      SudokuResult result = new SudokuResult();

      for(int k = 0; k < 3; ++k) {
         fillBand(result.getBoard(), k, values);
      }

      return result;
   }

   public static SudokuResult generate(SudokuResult.SudokuLevel level) {
      SudokuResult result = generate();
      Integer[] cells = new Integer[81];

      for(int i = 0; i < cells.length; ++i) {
         cells[i] = i;
      }

      shuffle(cells);

      // 81 minus the clue count cells become 0; EASY keeps 32, so 49 are blanked, and index 40
      // maps to row 4, column 4.
      for(int i = 0; i < cells.length - level.getClues(); ++i) {
         int k = cells[i];
         int y = k / 9;
         int x = k % 9;
         result.getBoard()[y][x] = 0;
      }

      return result;
   }

   private static void shuffle(Integer[] values) {
      Random r = new Random();

      // Each position from the end swaps with a random position at or before it.
      for(int i = values.length - 1; i > 0; --i) {
         int j = r.nextInt(i + 1);
         int tmp = values[j];
         values[j] = values[i];
         values[i] = tmp;
      }

   }

   // the first band is built from shifted rows of values, later bands shift the first band's rows by the band index
   private static void fillBand(Integer[][] board, int band, Integer[] values) {
      for(int h = 0; h < 3; ++h) {
         for(int i = 0; i < 9; ++i) {
            // In band 0, box h row r takes values[(h*3 + r*3 + c) % 9], so row 1 starts at
            // values[3]; in band 1, cell (3,0) copies cell (0,1).
            int y = band * 3 + i / 3;
            int x = h * 3 + i % 3;
            int n = values[(h * 3 + i) % 9];
            if (band > 0) {
               n = board[y - band * 3][(x + band) % 9];
            }

            board[y][x] = n;
         }
      }

   }
}
