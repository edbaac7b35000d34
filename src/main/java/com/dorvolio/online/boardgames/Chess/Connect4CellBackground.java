/*
 * Supplies the same Connect4 background drawable for every cell, ignoring row and column. The
 * shared INSTANCE is what the adapter passes as the base layer's background function.
 */
package com.dorvolio.online.boardgames.Chess;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class Connect4CellBackground
  extends Lambda<Integer>
  implements Function2<Integer, Integer, Integer>
{
  public static final Connect4CellBackground INSTANCE = new Connect4CellBackground();
  
  Connect4CellBackground()
  {
    super(2);
  }
  
  public final int backgroundResource(int row, int col)
  {
    return R.drawable.ic_c4_bg;
  }
  
  @Override
  public Integer invoke(Integer row, Integer col)
  {
    return backgroundResource(row, col);
  }
}
