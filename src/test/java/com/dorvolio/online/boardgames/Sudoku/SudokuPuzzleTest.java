/*
 * Checks SudokuGenerator and SudokuSolver together. generate() with no level gives a full grid
 * that passes the solver's repeat check. A MEDIUM puzzle keeps 26 clues, and solve() fills it in
 * place with digits 1 to 9. The solver's validity check reports repeats only, so a grid without
 * repeats can pass it and still fail solve().
 */
package com.dorvolio.online.boardgames.Sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuGenerator;
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuResult;
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuSolver;
import org.junit.Test;

public class SudokuPuzzleTest {

    @Test
    public void generatedPuzzleKeepsItsCluesAndSolvesToAValidFullGrid() {
        Integer[][] full = SudokuGenerator.generate().getBoard();
        assertTrue(new SudokuSolver(full).isValid());
        Integer[][] puzzle = SudokuGenerator.generate(SudokuResult.SudokuLevel.MEDIUM).getBoard();
        int empty = 0;
        for (Integer[] row : puzzle) for (Integer v : row) if (v == 0) empty++;
        // 81 - 26 = 55 empty cells means a MEDIUM puzzle keeps 26 clues.
        assertEquals(81 - 26, empty);
        assertTrue(new SudokuSolver(puzzle).isValid());
        assertTrue(new SudokuSolver(puzzle).solve());
        // This loop checks the puzzle array itself, which shows that solve() wrote the solution
        // into the array it was given.
        for (Integer[] row : puzzle) for (Integer v : row) assertTrue(v >= 1 && v <= 9);
    }

    @Test
    public void solverRefusesRepeatsAndUnsolvableGrids() {
        Integer[][] repeat = SudokuGenerator.generate().getBoard();
        // Copying the neighbour's digit puts the same digit twice in row 0.
        repeat[0][1] = repeat[0][0];
        assertFalse(new SudokuSolver(repeat).isValid());

        Integer[][] unsolvable = new Integer[9][9];
        for (Integer[] row : unsolvable) java.util.Arrays.fill(row, 0);
        // 1 to 8 in the first row and a 9 in the first column below: cell (0, 0) has no digit left
        for (int x = 1; x < 9; x++) unsolvable[0][x] = x;
        unsolvable[4][0] = 9;
        // isValid() finds no repeats here even though the grid cannot be solved, so validity and
        // solvability are separate checks.
        assertTrue(new SudokuSolver(unsolvable).isValid());
        assertFalse(new SudokuSolver(unsolvable).solve());
    }
}
