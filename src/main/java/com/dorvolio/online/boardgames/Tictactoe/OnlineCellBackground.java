package com.dorvolio.online.boardgames.Tictactoe;

import com.dorvolio.online3d.classic.R;

import kotlin.jvm.functions.Function2;

/**
 * Every cell gets the same drawable. Row and column are ignored.
 */
final class OnlineCellBackground implements Function2<Integer, Integer, Integer> {
    public static final OnlineCellBackground INSTANCE = new OnlineCellBackground();

    OnlineCellBackground() {
    }

    public final int invoke(int p1, int p2) {
        return R.drawable.background_cell_tictactoe;
    }

    @Override
    public Integer invoke(Integer p1, Integer p2) {
        return invoke(p1.intValue(), p2.intValue());
    }
}
