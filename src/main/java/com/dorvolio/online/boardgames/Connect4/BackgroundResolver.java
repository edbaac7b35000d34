/*
 * Supplies the background drawable for each board grid cell as a two-argument function. invoke
 * unboxes the row and column numbers, ignores them, and returns the same board background resource
 * for every cell.
 */
package com.dorvolio.online.boardgames.Connect4;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class BackgroundResolver extends Lambda implements Function2 {

    public static final BackgroundResolver INSTANCE = new BackgroundResolver();

    BackgroundResolver() {
        super(2);
    }

    public final int getBackgroundResource(int row, int column) {
        return R.drawable.ic_c4_bg;
    }

    @Override
    public Object invoke(Object row, Object col) {
        return getBackgroundResource(((Number)row).intValue(), ((Number)col).intValue());
    }

}
