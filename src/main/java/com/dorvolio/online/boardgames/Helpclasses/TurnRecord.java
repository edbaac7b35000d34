/*
 * Snapshot of one turn: a board grid, a Move and a row-and-column style Pair, all final and stored
 * as passed, so the grid array is shared with whoever built the record.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import java.io.Serializable;

import kotlin.Pair;

public final class TurnRecord implements Serializable {
	private final Integer[][] board;
	private final Pair<Integer, Integer> position;
	private final Move move;
	public TurnRecord(Integer[][] gameBoard, Move move, Pair<Integer, Integer> position) {
		this.board = gameBoard;
		this.move = move;
		this.position = position;
	}
	public final Pair<Integer, Integer> getPosition() {
		return this.position;
	}
	public final Integer[][] getBoard() {
		return this.board;
	}
	public final Move getMove() {
		return this.move;
	}
}
