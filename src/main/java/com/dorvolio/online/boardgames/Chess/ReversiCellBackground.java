/*
 * Gives every Reversi cell the same background drawable whatever its row and column. The adapter
 * reuses the single INSTANCE for each 8x8 board it draws.
 */
package com.dorvolio.online.boardgames.Chess;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ReversiCellBackground
  extends Lambda<Integer>
  implements Function2<Integer, Integer, Integer>
{
  public static final ReversiCellBackground INSTANCE = new ReversiCellBackground();
  
  ReversiCellBackground()
  {
    super(2);
  }
  
  public final int backgroundResource(int row, int col)
  {
    return R.drawable.background_cell_reversi;
  }
  
  @Override
  public Integer invoke(Integer row, Integer col)
  {
    return backgroundResource(row, col);
  }
}
