/*
 * Gives every sudoku cell the same background drawable whatever its position. The block gaps and
 * grid lines come from the adapter's margins, not from this function.
 */
package com.dorvolio.online.boardgames.Chess;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SudokuCellBackground
  extends Lambda<Integer>
  implements Function2<Integer, Integer, Integer>
{
  public static final SudokuCellBackground INSTANCE = new SudokuCellBackground();
  
  SudokuCellBackground()
  {
    super(2);
  }
  
  public final int backgroundResource(int row, int col)
  {
    return R.drawable.background_cell_sudoku;
  }
  
  @Override
  public Integer invoke(Integer row, Integer col)
  {
    return backgroundResource(row, col);
  }
}
