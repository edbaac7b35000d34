/*
 * Gives the foreground drawable for every cell whatever its row and column; Connect4Online passes
 * INSTANCE to createGrid for the clickable ll_rows grid, and the boxed invoke unboxes both
 * arguments.
 */
package com.dorvolio.online.boardgames.Connect4;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class Connect4OnlineForeground extends Lambda implements Function2 {
   public static final Connect4OnlineForeground INSTANCE = new Connect4OnlineForeground();

   public final int invoke(int row, int col) {
      return R.drawable.ic_c4_fg;
   }

   public Object invoke(Object row, Object col) {
      return this.invoke(((Number)row).intValue(), ((Number)col).intValue());
   }

   Connect4OnlineForeground() {
      super(2);
   }
}
