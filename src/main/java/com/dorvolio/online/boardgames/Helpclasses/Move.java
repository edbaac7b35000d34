/*
 * Describes a move from one board cell to another. The four coordinates are fixed at construction,
 * and the validity flag can be changed afterwards with setValid.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class Move implements Serializable {
    private final int fromX;
    private final int fromY;
    private boolean isValid;
    private final int toX;
    private final int toY;

    public final int getFromX() {
        return this.fromX;
    }

    public final int getFromY() {
        return this.fromY;
    }

    public final int getToX() {
        return this.toX;
    }

    public final int getToY() {
        return this.toY;
    }

    public final boolean isValid() {
        return this.isValid;
    }

    public final void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * For each cell the parameters come y first, then x (fromY, fromX, toY, toX), which is the
     * reverse of the getter pairs.
     */
    public Move(int fromY, int fromX, int toY, int toX, boolean isValid) {
        this.fromY = fromY;
        this.fromX = fromX;
        this.toY = toY;
        this.toX = toX;
        this.isValid = isValid;
    }

    public Move(int fromY, int fromX, int toY, int toX, boolean isValid, int mask, DefaultConstructorMarker defaultMarker) {
        // Bit 16 of mask marks isValid as omitted and forces it to true whatever was passed. Other
        // bits and defaultMarker are not read.
        this(fromY, fromX, toY, toX, (mask & 16) != 0 ? true : isValid);
    }
}
