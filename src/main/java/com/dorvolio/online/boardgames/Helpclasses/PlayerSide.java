/*
 * Which side a result belongs to; GameBoard uses DRAW for a full grid with no four in a row.
 */
package com.dorvolio.online.boardgames.Helpclasses;

public enum PlayerSide {
	PLAYER1,
	PLAYER2,
	DRAW
}
