/*
 * Four-in-a-row board of 6 rows by 7 columns, where each cell holds 0 for empty or 1 or 2 for a
 * player's disc. dropPiece places a disc at the lowest free row, pushes a copy of the new position
 * onto the front of history, then rescans the grid to set winner. undo pops that history to
 * restore the prior position and clears winner. Call isValidColumn before dropPiece, because
 * dropPiece does no bounds checks of its own.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class GameBoard implements Serializable {
	/**
	 * Indexed as board[row][column], with row 0 at the top.
	 */
	private Integer[][] board;
	/**
	 * Newest snapshot first; each entry is a copy taken after a drop.
	 */
	private List<GameBoard> history;
	/**
	 * Null while the game is undecided; set only by checkWinner and cleared by undo.
	 */
	private PlayerSide winner;
	public GameBoard() {
		Integer[][] emptyBoard = new Integer[6][];
		for (int row = 0; row < emptyBoard.length; ++row) {
			Integer[] cells = new Integer[7];
			for (int column = 0; column < cells.length; ++column) {
				cells[column] = 0;
			}
			emptyBoard[row] = cells;
		}
		this.board = emptyBoard;
		this.history = new ArrayList<>();
	}
	/**
	 * Builds a zeroed grid but then replaces it with table, keeping the caller's array itself;
	 * history starts empty and winner is null whatever the table holds.
	 */
	public GameBoard(Integer[][] table) {
		Integer[][] emptyBoard = new Integer[6][];
		for (int row = 0; row < emptyBoard.length; ++row) {
			Integer[] cells = new Integer[7];
			for (int column = 0; column < cells.length; ++column) {
				cells[column] = 0;
			}
			emptyBoard[row] = cells;
		}
		this.board = emptyBoard;
		this.history = new ArrayList<>();
		this.board = table;
	}
	// Looks for four equal pieces in a row, column or diagonal; a full board without a winner is a draw.
	private void checkWinner() {
		// Rows: start columns run 0 to 3 so column + 3 stays inside the 7 columns. break ends only
		// this row's scan; the other scans still run, and a later match can overwrite winner.
		for (int row = 0; row < 6; ++row) {
			int column = 0;
			while (column <= 3) {
				if (this.board[row][column].intValue() == 1 && this.board[row][column + 1].intValue() == 1
						&& this.board[row][column + 2].intValue() == 1 && this.board[row][column + 3].intValue() == 1) {
					this.winner = PlayerSide.PLAYER1;
					break;
				}
				if (this.board[row][column].intValue() == 2 && this.board[row][column + 1].intValue() == 2
						&& this.board[row][column + 2].intValue() == 2 && this.board[row][column + 3].intValue() == 2) {
					this.winner = PlayerSide.PLAYER2;
					break;
				}
				++column;
			}
		}
		// Columns: start rows run 0 to 2 so row + 3 reaches at most row 5.
		for (int column = 0; column < 7; ++column) {
			int row = 0;
			while (row <= 2) {
				if (this.board[row][column].intValue() == 1 && this.board[row + 1][column].intValue() == 1
						&& this.board[row + 2][column].intValue() == 1 && this.board[row + 3][column].intValue() == 1) {
					this.winner = PlayerSide.PLAYER1;
					break;
				}
				if (this.board[row][column].intValue() == 2 && this.board[row + 1][column].intValue() == 2
						&& this.board[row + 2][column].intValue() == 2 && this.board[row + 3][column].intValue() == 2) {
					this.winner = PlayerSide.PLAYER2;
					break;
				}
				++row;
			}
		}
		// Diagonals running down-right from rows 0 to 2, for example cells (0,0), (1,1), (2,2),
		// (3,3).
		for (int row = 0; row < 3; ++row) {
			int column = 0;
			while (column <= 3) {
				if (this.board[row][column].intValue() == 1 && this.board[row + 1][column + 1].intValue() == 1
						&& this.board[row + 2][column + 2].intValue() == 1 && this.board[row + 3][column + 3].intValue() == 1) {
					this.winner = PlayerSide.PLAYER1;
					break;
				}
				if (this.board[row][column].intValue() == 2 && this.board[row + 1][column + 1].intValue() == 2
						&& this.board[row + 2][column + 2].intValue() == 2 && this.board[row + 3][column + 3].intValue() == 2) {
					this.winner = PlayerSide.PLAYER2;
					break;
				}
				++column;
			}
		}
		// Diagonals running up-right from rows 3 to 5, for example cells (5,0), (4,1), (3,2),
		// (2,3).
		for (int row = 3; row < 6; ++row) {
			int column = 0;
			while (column <= 3) {
				if (this.board[row][column].intValue() == 1 && this.board[row - 1][column + 1].intValue() == 1
						&& this.board[row - 2][column + 2].intValue() == 1 && this.board[row - 3][column + 3].intValue() == 1) {
					this.winner = PlayerSide.PLAYER1;
					break;
				}
				if (this.board[row][column].intValue() == 2 && this.board[row - 1][column + 1].intValue() == 2
						&& this.board[row - 2][column + 2].intValue() == 2 && this.board[row - 3][column + 3].intValue() == 2) {
					this.winner = PlayerSide.PLAYER2;
					break;
				}
				++column;
			}
		}
		// 42 is 6 times 7, a full grid. Nothing here resets winner to null, so a winner stays set
		// until undo.
		if (this.countPieces() == 42 && this.winner == null) {
			this.winner = PlayerSide.DRAW;
		}
	}
	public final GameBoard copy() {
		// Each row is a new array, so the copy shares no row with this board; the copy's history
		// is empty and its winner null.
		Integer[][] boardCopy = new Integer[6][];
		for (int row = 0; row < boardCopy.length; ++row) {
			Integer[] cells = new Integer[7];
			for (int column = 0; column < cells.length; ++column) {
				cells[column] = 0;
			}
			boardCopy[row] = cells;
		}
		for (int row = 0; row < 6; ++row) {
			for (int column = 0; column < 7; ++column) {
				boardCopy[row][column] = this.board[row][column];
			}
		}
		return new GameBoard(boardCopy);
	}
	// Rows are counted from the top, so the piece lands at the lowest free row of the column.
	public final void dropPiece(int player, int column) {
		// Example: a column already holding 2 discs gets the new one at row 5 - 2 = 3. A full
		// column gives row -1 and an ArrayIndexOutOfBoundsException; player is stored as given,
		// without checking.
		this.board[5 - this.columnHeight(column)][column] = player;
		// The snapshot is taken after placing, so history[0] matches the current grid, which undo
		// depends on.
		this.history.add(0, this.copy());
		this.checkWinner();
	}
	public final boolean isValidColumn(int column) {
		// Accepts columns 0 to 6 whose height is at most 5, that is, not full; a height of 6
		// returns false.
		if (column >= 0 && 6 >= column) {
			int height = this.columnHeight(column);
			if (height >= 0 && 5 >= height) {
				return true;
			}
		}
		return false;
	}
	public final int columnHeight(int column) {
		// Counts every non-zero cell in the column; column must be 0 to 6, or the array access
		// throws.
		int count = 0;
		for (int row = 0; row < 6; ++row) {
			if (this.board[row][column].intValue() != 0) {
				++count;
			}
		}
		return count;
	}
	public final Integer[][] getBoardCopy() {
		// Fresh row arrays, so edits to the result leave this board alone; unlike copy, it returns
		// the bare grid.
		Integer[][] boardCopy = new Integer[6][];
		for (int row = 0; row < boardCopy.length; ++row) {
			Integer[] cells = new Integer[7];
			for (int column = 0; column < cells.length; ++column) {
				cells[column] = 0;
			}
			boardCopy[row] = cells;
		}
		for (int row = 0; row < 6; ++row) {
			for (int column = 0; column < 7; ++column) {
				boardCopy[row][column] = this.board[row][column];
			}
		}
		return boardCopy;
	}
	public final Integer[][] getBoard() {
		// Returns the live grid; writes through it skip both the history and the winner update.
		return this.board;
	}
	public final int countPieces() {
		// Used for the draw test, where 42 means the grid is full.
		int count = 0;
		for (int row = 0; row < 6; ++row) {
			for (int column = 0; column < 7; ++column) {
				if (this.board[row][column].intValue() != 0) {
					++count;
				}
			}
		}
		return count;
	}
	public final PlayerSide getWinner() {
		return this.winner;
	}
	// Drops the latest snapshot and restores the previous one, or clears the board when none is left;
	// the position before the last disc had no winner.
	public final boolean undo() {
		// With empty history it returns false and changes nothing.
		if (this.history.size() > 0) {
			// history[0] is the current position, so removing it leaves the previous one at index
			// 0.
			this.history.remove(0);
			if (this.history.size() > 0) {
				// Values are copied into the existing grid, so anyone holding getBoard's array
				// still sees the live board.
				for (int row = 0; row < 6; ++row) {
					for (int column = 0; column < 7; ++column) {
						this.board[row][column] = this.history.get(0).board[row][column];
					}
				}
			}
			else {
				for (int row = 0; row < 6; ++row) {
					for (int column = 0; column < 7; ++column) {
						this.board[row][column] = 0;
					}
				}
			}
			this.winner = null;
			return true;
		}
		return false;
	}
}
