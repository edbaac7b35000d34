package com.dorvolio.online.boardgames.Checkers;

import com.dorvolio.online.boardgames.Helpclasses.Move;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Questa classe rappresenta una sequenza di mosse valide ed eseguibili.
 */
public final class MoveSequence implements Serializable {
    /**
     * Questa è la lista di mosse eseguibili in questa sequenza.
     */
    private final ArrayList<Move> moves;

    /**
     * The stored list itself is returned, so changes made through it change this sequence.
     */
    public final ArrayList<Move> getMoves() {
        return this.moves;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public MoveSequence(ArrayList<Move> moveList) {
        this.moves = moveList;
    }
}
