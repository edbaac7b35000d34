/*
 * Names the two modes, CLASSIC_HELP and CLASSIC, that a Sudoku game can use.
 */
package com.dorvolio.online.boardgames.Sudoku;

public enum GameMode {
  CLASSIC_HELP,
  CLASSIC;

}
