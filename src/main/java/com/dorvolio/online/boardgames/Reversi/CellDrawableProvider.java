/*
 * Supplies the background drawable for the Reversi board grid as a two-argument function, shared
 * through one static instance.
 */
package com.dorvolio.online.boardgames.Reversi;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class CellDrawableProvider extends Lambda implements Function2 {

    public static final CellDrawableProvider instance;

    /**
     * Row and column are ignored, so every cell of the grid gets the same background.
     */
    public final int drawable(int row, int col) {
        return com.dorvolio.online3d.classic.R.drawable.background_cell_reversi;
    }

    @Override
    public Object invoke(Object row, Object col) {
        return this.drawable((int) row, (int) col);
    }

    CellDrawableProvider() {
        super(2);
    }

    static {
        instance = new CellDrawableProvider();
    }
}
