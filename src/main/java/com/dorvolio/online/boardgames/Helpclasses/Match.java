/*
 * Links a first player (p1id), a second player (p2id) and an opponent, with an acceptance state
 * held as a string. The no-argument constructor sets accepted to "0".
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

@Keep
public final class Match {
    /**
     * Any string is stored as given, with no check against a fixed set of values.
     */
    private String accepted;
    private ActivePlayer opponent;
    private ActivePlayer p1id;
    private ActivePlayer p2id;

    public Match() {
        this.accepted = "0";
    }

    public final String getAccepted() {
        return this.accepted;
    }

    public final ActivePlayer getOpponent() {
        return this.opponent;
    }

    public final ActivePlayer getP1id() {
        return this.p1id;
    }

    public final ActivePlayer getP2id() {
        return this.p2id;
    }

    public final void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public final void setOpponent(ActivePlayer opponent) {
        this.opponent = opponent;
    }

    public final void setP1id(ActivePlayer p1id) {
        this.p1id = p1id;
    }

    public final void setP2id(ActivePlayer p2id) {
        this.p2id = p2id;
    }

    /**
     * Only p1id is set: opponent and accepted appear later, written by the joiner and the host.
     */
    public Match(ActivePlayer player1) {
        // accepted is not assigned here, so after this constructor it is null, not "0". p2id and
        // opponent also stay null.
        this.p1id = player1;
    }
}
