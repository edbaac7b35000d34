/*
 * Serializable record of one game: both players, a date string, a finished flag, the result, an id
 * and the list of TurnRecord entries. SavedGameClickListener passes instances as an Intent extra,
 * and the Serializable interface is what lets putExtra accept them. The fields are set only in the
 * constructor.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import java.io.Serializable;
import java.util.List;

public final class SavedGame implements Serializable {
	private ActivePlayer opponent;
	private ActivePlayer me;
	private String date;
	private boolean finished;
	private GameResult result;
	private String gameId;
	/**
	 * The list is stored as passed, so later changes made by the caller show through getTurns.
	 */
	private List<TurnRecord> turns;
	public SavedGame(ActivePlayer opponent, ActivePlayer me, String date, boolean finished, GameResult gameResult, String gameId, List<TurnRecord> turnList) {
		this.opponent = opponent;
		this.me = me;
		this.date = date;
		this.finished = finished;
		this.result = gameResult;
		this.gameId = gameId;
		this.turns = turnList;
	}
	public final String getDate() {
		return this.date;
	}
	public final String getGameId() {
		return this.gameId;
	}
	public final GameResult getResult() {
		return this.result;
	}
	public final boolean isFinished() {
		return this.finished;
	}
	public final ActivePlayer getMe() {
		return this.me;
	}
	public final ActivePlayer getOpponent() {
		return this.opponent;
	}
	public final List<TurnRecord> getTurns() {
		return this.turns;
	}
}
