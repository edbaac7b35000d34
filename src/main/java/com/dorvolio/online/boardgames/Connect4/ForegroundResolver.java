/*
 * Supplies the foreground drawable for each board cell as a two-argument function. invoke unboxes
 * the row and column numbers, ignores them, and returns the same cell foreground resource for
 * every position.
 */
package com.dorvolio.online.boardgames.Connect4;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ForegroundResolver extends Lambda implements Function2 {

    public static final ForegroundResolver INSTANCE = new ForegroundResolver();

    ForegroundResolver() {
        super(2);
    }

    public final int getForegroundResource(int row, int column) {
        return R.drawable.ic_c4_fg;
    }

    @Override
    public Object invoke(Object row, Object col) {
        return getForegroundResource(((Number)row).intValue(), ((Number)col).intValue());
    }

}
