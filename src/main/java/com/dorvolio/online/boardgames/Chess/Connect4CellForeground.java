/*
 * Supplies one fixed foreground drawable for every Connect4 cell, ignoring row and column. The
 * adapter draws it on the overlay layer, which has no pieces, above the base board.
 */
package com.dorvolio.online.boardgames.Chess;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class Connect4CellForeground
  extends Lambda<Integer>
  implements Function2<Integer, Integer, Integer>
{
  public static final Connect4CellForeground INSTANCE = new Connect4CellForeground();
  
  Connect4CellForeground()
  {
    super(2);
  }
  
  public final int foregroundResource(int row, int col)
  {
    return R.drawable.ic_c4_fg;
  }
  
  @Override
  public Integer invoke(Integer row, Integer col)
  {
    return foregroundResource(row, col);
  }
}
