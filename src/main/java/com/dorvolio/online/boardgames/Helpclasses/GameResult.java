/*
 * Outcome of a saved game; SavedGamesAdapter.resultColor maps it to a colour.
 */
package com.dorvolio.online.boardgames.Helpclasses;

public enum GameResult {
	WIN,
	LOSE,
	DRAW
}
