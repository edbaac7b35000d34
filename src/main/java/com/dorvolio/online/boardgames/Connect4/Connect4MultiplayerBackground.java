/*
 * Gives the board-background drawable for every cell whatever its row and column;
 * Connect4Multiplayer passes INSTANCE to createGrid for ll_background, and the boxed invoke
 * unboxes both Number arguments.
 */
package com.dorvolio.online.boardgames.Connect4;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class Connect4MultiplayerBackground extends Lambda implements Function2 {
   public static final Connect4MultiplayerBackground INSTANCE = new Connect4MultiplayerBackground();

   public final int invoke(int row, int col) {
      return R.drawable.ic_c4_bg;
   }

   public Object invoke(Object row, Object col) {
      return this.invoke(((Number)row).intValue(), ((Number)col).intValue());
   }

   Connect4MultiplayerBackground() {
      super(2);
   }
}
