/*
 * Supplies the two-player board's cell background as a singleton Kotlin function that ignores row
 * and column and returns one drawable; the boxed invoke unboxes its arguments and delegates.
 */
package com.dorvolio.online.boardgames.Tictactoe;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;

final class MultiplayerCellBackground implements Function2<Integer, Integer, Integer> {
    public static final MultiplayerCellBackground INSTANCE = new MultiplayerCellBackground();

    MultiplayerCellBackground() {
    }

    public final int invoke(int row, int col) {
        return R.drawable.background_cell_tictactoe;
    }

    @Override
    public Integer invoke(Integer row, Integer col) {
        return invoke(row.intValue(), col.intValue());
    }
}
