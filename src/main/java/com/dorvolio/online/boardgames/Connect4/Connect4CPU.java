/*
 * Runs a Connect 4 game of a human against the computer on a 6×7 board, where row 0 is the top row
 * and row 5 the bottom. initViews creates the board state and two view grids, and a tap on any
 * cell of the top grid goes through ColumnClickListener to dropDisc. dropDisc writes the disc into
 * currentState at once and starts animateDrop. When that animation ends, the turn flips, all cells
 * are redrawn from currentState and the winner is checked. If the computer (player 2) is next,
 * chooseCpuMove picks a column and calls dropDisc again. The timer flag and firstPlayerSide
 * together decide whether human taps are accepted.
 */
package com.dorvolio.online.boardgames.Connect4;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.Chess.ChessCaptureView;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.GameBoard;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class Connect4CPU extends ActivityGame {

	/**
	 * The live board that every move is written to. initViews creates it and setBoardState
	 * replaces it, while the computer's look-ahead works on copy() results so that simulated drops
	 * never reach it.
	 */
	public GameBoard currentState;

	/**
	 * Lazily created map from view id to View, filled by findCachedViewById.
	 */
	private HashMap viewCache;

	/**
	 * Returns the listener that initViews attaches to the clickable foreground grid, which calls
	 * it with the row and column of the tapped cell.
	 */
	public final Function2<Integer, Integer, Unit> getColumnClickListener() {
		final class ColumnClickListener extends Lambda implements Function2 {
			ColumnClickListener() { super(2); }

			@Override
			public Object invoke(final Object row, final Object col) {
				onColumnSelected(((Number)row).intValue(), ((Number)col).intValue());
				return Unit.INSTANCE;
			}
			public final void onColumnSelected(int row, int column) {
				// animateDrop switches the timer off when a drop starts and only switches it back
				// on when the human is to move, so taps made during an animation or during the
				// computer's turn are dropped here.
				if (!Connect4CPU.this.getTimerRunning()) {
					return;
				}

				if (Connect4CPU.this.getGameEnded()) {
					return;
				}

				// The tapped row is ignored: the disc falls, so dropDisc finds the landing row
				// from the column height.
				Connect4CPU.dropDiscFor(Connect4CPU.this,column);
			}
		}

		return new ColumnClickListener();
	}

	private final Function2<Integer, Integer, Integer> getForegroundResolver() {
		return ForegroundResolver.INSTANCE;
	}

	private final Function2<Integer, Integer, Integer> getBackgroundResolver() {
		return BackgroundResolver.INSTANCE;
	}

	/**
	 * Builds the undo action behind the bottom field's move button. Each undo() call that returns
	 * true redraws the board, hides the floating disc or marker (which may point at a move that is
	 * gone) and flips the side. Two such undos therefore take back the computer's reply and the
	 * human's move and return the turn to the human.
	 */
	private final Function0<Unit> createCpuTurnAction() {
		final class CpuTurnAction extends Lambda implements Function0 {
			@Override
			public Object invoke() {
				runTurn();
				return Unit.INSTANCE;
			}

			public final void runTurn() {
				// Acts only on the human's turn and only while the game is running.
				if (Connect4CPU.this.isFirstPlayerSide()) {
					if (Connect4CPU.this.getGameEnded()) {
						return;
					}

					if (Connect4CPU.this.getCurrentState().undo()) {
						Connect4CPU.applyBoardState(Connect4CPU.this, Connect4CPU.this.getCurrentState());
						ImageView animationView = (ImageView)Connect4CPU.this.findCachedViewById(ViewIds.img_animation);
						animationView.setVisibility(View.GONE);
						ActivityGame game = Connect4CPU.this;
						game.setFirstPlayerSide(!game.isFirstPlayerSide());
					}

					if (Connect4CPU.this.getCurrentState().undo()) {
						Connect4CPU.applyBoardState(Connect4CPU.this, Connect4CPU.this.getCurrentState());
						ImageView animationView = (ImageView)Connect4CPU.this.findCachedViewById(ViewIds.img_animation);
						animationView.setVisibility(View.GONE);
						ActivityGame game = Connect4CPU.this;
						game.setFirstPlayerSide(!game.isFirstPlayerSide());
					}

				}
			}

			CpuTurnAction() {
				super(0);
			}
		}

		return new CpuTurnAction();
	}

	/**
	 * Static bridge used from the animation listener to start the computer's turn.
	 */
	public static final void playCpuMove(Connect4CPU activity) {
		activity.chooseCpuMove();
	}

	/**
	 * Chooses the computer's column in stages, and each stage runs only while no earlier stage has
	 * set found. The stages are: a random first reply; a column that wins now; a column that
	 * blocks a human win; a pattern match from findBestColumn; at difficulty 2 only, a
	 * trap-denying column; and finally a fallback that depends on the difficulty. Player 2 is the
	 * computer and player 1 the human.
	 */
	private final void chooseCpuMove() {
		GameBoard sampleGameboard = this.currentState.copy();
		boolean found;
		int col;
		// the first CPU disc goes into a random column
		if (sampleGameboard.countPieces() == 1) {
			col = (new Random()).nextInt(7);
			found = true;
		} else {
			found = false;
			col = 0;
		}

		// Default answer for the middle-first lists: when column 3 is full and column 2 is open,
		// found is set without changing candidate, so the final col = candidate yields 2.
		int candidate = 2;
		// take a column that wins right away
		for (int column = 0; column <= 6; column++) {
			// This scan does not check found, so a winning column always overrides the random
			// first reply.
			if (this.isWinningDrop(column, 2) && this.currentState.isValidColumn(column)) {
				col = column;
				found = true;
				break;
			}
		}

		// block a column where the opponent would win
		if (!found) {
			for (int column = 0; column <= 6; column++) {
				if (this.isWinningDrop(column, 1) && this.currentState.isValidColumn(column)) {
					col = column;
					found = true;
					break;
				}
			}
		}

		// columns where our disc would let the opponent win on top of it
		ArrayList<Integer> losingColumns = new ArrayList<>();
		// A column is listed when the computer's disc there, followed by a human disc on top of
		// it, leaves a winner on the trial board. For example, if the cell just above column 2's
		// landing cell completes a human line, column 2 goes on the list.
		if (!found) {
			for (int column = 0; column <= 6; column++) {
				GameBoard trial = this.currentState.copy();
				if (this.currentState.isValidColumn(column)) {
					trial.dropPiece(2, column);
					// If the computer's disc fills the column, no human disc can follow and only
					// the computer's drop is tested.
					if (trial.isValidColumn(column)) {
						trial.dropPiece(1, column);
					}

					if (trial.getWinner() != null) {
						losingColumns.add(column);
					}
				}
			}

			sampleGameboard = this.currentState.copy();
			// Looks for human disc patterns. When none matches, findBestColumn returns 11.
			int bestColumn = this.findBestColumn(sampleGameboard, 1);
			if (this.currentState.isValidColumn(bestColumn)) {
				if (!losingColumns.contains(bestColumn)) {
					col = bestColumn;
				} else {
					col = bestColumn + 3;
				}

				// found is recomputed from col, so an unplayable result here leaves the choice to
				// the later stages.
				found = this.currentState.isValidColumn(col);
			}
		}

		// Reached only after the copy above was made, so these writes never touch
		// currentState.
		if (!found && this.getDifficulty() == 2) {
			// Puts a player-1 disc on each playable landing cell in turn. If that creates a trap
			// column for player 1 and the column is not in losingColumns, the computer takes that
			// cell itself.
			for (int column = 0; column <= 6; column++) {
				if (this.currentState.isValidColumn(column) && !this.isTrapColumn(sampleGameboard, column) && !found) {
					// Rows count down from the top, so an empty column (height 0) lands at row 5
					// and a column of height 5 lands at row 0.
					int row = 5 - this.currentState.columnHeight(column);
					sampleGameboard.getBoard()[row][column] = 1;
					for (int other = 0; other <= 6; other++) {
						if (this.isTrapColumn(sampleGameboard, other) && !losingColumns.contains(column)) {
							col = column;
							found = true;
							break;
						}
					}
					// Clears the trial disc so that each column is tested against the same board.
					sampleGameboard.getBoard()[row][column] = 0;
				}
			}
		}

		if (!found) {
			// Difficulty 0: keeps drawing random columns until one has room.
			if (this.getDifficulty() == 0) {
				do {
					col = (new Random()).nextInt(7);
				} while (!this.currentState.isValidColumn(col));
			} else if (this.getDifficulty() == 1) {
				// Difficulty 1 plays a random column when the piece count is a multiple of 3, and
				// otherwise prefers the middle. Trace: if column 3 has room, found becomes true
				// and col 3; at the column-2 test found is already set, so candidate = col = 3;
				// the later tests are skipped, and col = candidate gives 3.
				if (sampleGameboard.countPieces() % 3 == 0) {
					do {
						col = (new Random()).nextInt(7);
					} while (!this.currentState.isValidColumn(col));
				} else {
					// prefer the middle columns
					if (this.currentState.isValidColumn(3)) {
						found = true;
						col = 3;
					}

					if (this.currentState.isValidColumn(2) && !found) {
						found = true;
					} else {
						candidate = col;
					}

					if (this.currentState.isValidColumn(4) && !found) {
						found = true;
						candidate = 4;
					}

					if (this.currentState.isValidColumn(1) && !found) {
						found = true;
						candidate = 1;
					}

					if (this.currentState.isValidColumn(5) && !found) {
						found = true;
						candidate = 5;
					}

					if (this.currentState.isValidColumn(0) && !found) {
						col = 0;
					} else {
						col = candidate;
					}

					if (this.currentState.isValidColumn(6) && !found) {
						col = 6;
					}
				}
			} else {
				// prefer the middle columns that do not hand the opponent a win
				if (this.currentState.isValidColumn(3) && !losingColumns.contains(3)) {
					found = true;
					col = 3;
				}

				if (this.currentState.isValidColumn(2) && !found && !losingColumns.contains(2)) {
					found = true;
					col = 2;
				}

				if (this.currentState.isValidColumn(4) && !found && !losingColumns.contains(4)) {
					found = true;
					col = 4;
				}

				if (this.currentState.isValidColumn(1) && !found && !losingColumns.contains(1)) {
					found = true;
					col = 1;
				}

				if (this.currentState.isValidColumn(5) && !found && !losingColumns.contains(5)) {
					found = true;
					col = 5;
				}

				if (this.currentState.isValidColumn(0) && !found && !losingColumns.contains(0)) {
					found = true;
					col = 0;
				}

				if (this.currentState.isValidColumn(6) && !found && !losingColumns.contains(6)) {
					found = true;
					col = 6;
				}

				// Second pass that ignores losingColumns. It is reached when every playable column
				// would hand over a win.
				if (this.currentState.isValidColumn(3) && !found) {
					found = true;
					col = 3;
				}

				if (this.currentState.isValidColumn(2) && !found) {
					found = true;
				} else {
					candidate = col;
				}

				if (this.currentState.isValidColumn(4) && !found) {
					found = true;
					candidate = 4;
				}

				if (this.currentState.isValidColumn(1) && !found) {
					found = true;
					candidate = 1;
				}

				if (this.currentState.isValidColumn(5) && !found) {
					found = true;
					candidate = 5;
				}

				if (this.currentState.isValidColumn(0) && !found) {
					col = 0;
				} else {
					col = candidate;
				}

				if (this.currentState.isValidColumn(6) && !found) {
					col = 6;
				}
			}
		}

		// Nothing is dropped once the game has ended or when col is outside 0–6, for example the
		// 11 that findBestColumn returns when no pattern matches.
		if (!this.getGameEnded() && col >= 0 && 6 >= col) {
			this.dropDisc(col);
		}
	}

	/**
	 * Shared by human taps and computer moves. The player number comes from the current side, and
	 * a height of 0–5 means the column still has room.
	 */
	private final void dropDisc(int column) {
		int height = this.currentState.columnHeight(column);
		if (height >= 0 && 5 >= height) {
			this.currentState.dropPiece(this.getPlayerNumber(), column);
			// currentState already holds the disc. The board views are redrawn from it only when
			// the animation ends.
			this.animateDrop(5 - height, column);
		}
	}

	/**
	 * Simulates the drop on a copy. If the column is full, the copy stays unchanged, so the result
	 * only says whether the board already has a winner.
	 */
	private final boolean isWinningDrop(int column, int player) {
		GameBoard testBoard = this.currentState.copy();
		if (testBoard.isValidColumn(column)) {
			testBoard.dropPiece(player, column);
		}

		return testBoard.getWinner() != null;
	}

	/**
	 * True when two vertically adjacent cells at or above the landing cell would each complete a
	 * player-1 line. For a landing row of 5, it checks the pairs (5,4) through (1,0). A full
	 * column gives a landing row of -1, so the loop never runs and the result is false.
	 */
	private final boolean isTrapColumn(GameBoard sampleGameboard, int column) {
		int dropHeight = 5 - sampleGameboard.columnHeight(column);

		// two stacked cells that would each complete a line for player 1
		for (int row = dropHeight; row >= 1; row--) {
			if (isWinningMove(sampleGameboard, 1, row, column) && isWinningMove(sampleGameboard, 1, row - 1, column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For an empty cell, writes player into it, then looks for a line of four that includes that
	 * cell in the horizontal, vertical and both diagonal directions, and writes 0 back. An
	 * occupied cell gives false. The board is written to during the call, so callers pass copies.
	 */
	private final boolean isWinningMove(GameBoard sampleGameboard, int player, int row, int column) {
		if (sampleGameboard.getBoard()[row][column] == 0) {
			// place the disc temporarily and look for a line of four through it
			sampleGameboard.getBoard()[row][column] = player;
			boolean holeCols = false;

			// Start columns 0–3 cover every four-cell horizontal span in 7 columns.
			for (int r = 0; r < 6 && !holeCols; r++) {
				for (int c = 0; c <= 3; c++) {
					if (sampleGameboard.getBoard()[r][c] == player && sampleGameboard.getBoard()[r][c + 1] == player && sampleGameboard.getBoard()[r][c + 2] == player && sampleGameboard.getBoard()[r][c + 3] == player && (r == row && c == column || r == row && c + 1 == column || r == row && c + 2 == column || r == row && c + 3 == column)) {
						holeCols = true;
						break;
					}
				}
			}

			// Start rows 0–2 cover every four-cell vertical span in 6 rows.
			for (int cols = 0; cols < 7 && !holeCols; cols++) {
				for (int r = 0; r <= 2; r++) {
					if (sampleGameboard.getBoard()[r][cols] == player && sampleGameboard.getBoard()[r + 1][cols] == player && sampleGameboard.getBoard()[r + 2][cols] == player && sampleGameboard.getBoard()[r + 3][cols] == player && (r == row && cols == column || r + 1 == row && cols == column || r + 2 == row && cols == column || r + 3 == row && cols == column)) {
						holeCols = true;
						break;
					}
				}
			}

			// Diagonals that run down and to the right start in rows 0–2.
			for (int r = 0; r < 3 && !holeCols; r++) {
				for (int c = 0; c <= 3; c++) {
					if (sampleGameboard.getBoard()[r][c] == player && sampleGameboard.getBoard()[r + 1][c + 1] == player && sampleGameboard.getBoard()[r + 2][c + 2] == player && sampleGameboard.getBoard()[r + 3][c + 3] == player && (r == row && c == column || r + 1 == row && c + 1 == column || r + 2 == row && c + 2 == column || r + 3 == row && c + 3 == column)) {
						holeCols = true;
						break;
					}
				}
			}

			// Diagonals that run up and to the right start in rows 3–5.
			for (int r = 3; r < 6 && !holeCols; r++) {
				for (int c = 0; c <= 3; c++) {
					if (sampleGameboard.getBoard()[r][c] == player && sampleGameboard.getBoard()[r - 1][c + 1] == player && sampleGameboard.getBoard()[r - 2][c + 2] == player && sampleGameboard.getBoard()[r - 3][c + 3] == player && (r == row && c == column || r - 1 == row && c + 1 == column || r - 2 == row && c + 2 == column || r - 3 == row && c + 3 == column)) {
						holeCols = true;
						break;
					}
				}
			}

			sampleGameboard.getBoard()[row][column] = 0;
			return holeCols;
		}
		return false;
	}

	/**
	 * Matches fixed disc patterns of player and returns the column whose next landing cell
	 * matters, or 11 when none matches. First it tries the split pattern _X_X_ in the bottom row,
	 * with both gaps on the floor, then the same pattern in row 4 with gap heights of 1. For
	 * example, [5][0..4] = 0,1,0,1,0 with columns 2 and 4 empty gives 2, and the second split test
	 * can overwrite that with 4.
	 */
	private final int findBestColumn(GameBoard sampleGameboard, int player) {
		boolean has2AdjacentOpen;
		int c;

		if (sampleGameboard.getBoard()[5][0] == 0 && sampleGameboard.getBoard()[5][1] == player && sampleGameboard.getBoard()[5][2] == 0 && sampleGameboard.getBoard()[5][3] == player && sampleGameboard.getBoard()[5][4] == 0 && sampleGameboard.columnHeight(2) == 0 && sampleGameboard.columnHeight(4) == 0) {
			has2AdjacentOpen = true;
			c = 2;
		} else {
			has2AdjacentOpen = false;
			c = 11;
		}

		if (sampleGameboard.getBoard()[5][2] == 0 && sampleGameboard.getBoard()[5][3] == player && sampleGameboard.getBoard()[5][4] == 0 && sampleGameboard.getBoard()[5][5] == player && sampleGameboard.getBoard()[5][6] == 0 && sampleGameboard.columnHeight(4) == 0 && sampleGameboard.columnHeight(6) == 0) {
			has2AdjacentOpen = true;
			c = 4;
		}

		if (!has2AdjacentOpen) {
			if (sampleGameboard.getBoard()[4][0] == 0 && sampleGameboard.getBoard()[4][1] == player && sampleGameboard.getBoard()[4][2] == 0 && sampleGameboard.getBoard()[4][3] == player && sampleGameboard.getBoard()[4][4] == 0 && sampleGameboard.columnHeight(2) == 1 && sampleGameboard.columnHeight(4) == 1) {
				has2AdjacentOpen = true;
				c = 2;
			}

			if (sampleGameboard.getBoard()[4][2] == 0 && sampleGameboard.getBoard()[4][3] == player && sampleGameboard.getBoard()[4][4] == 0 && sampleGameboard.getBoard()[4][5] == player && sampleGameboard.getBoard()[4][6] == 0 && sampleGameboard.columnHeight(4) == 1 && sampleGameboard.columnHeight(6) == 1) {
				has2AdjacentOpen = true;
				c = 4;
			}
		}

		// two own discs with open, playable cells on both sides
		if (!has2AdjacentOpen) {
			// height goes up as row goes down (row 5 with height 0, row 4 with height 1, and so
			// on), so the open side cells must be the next landing cells of their columns.
			int height = 0;
			for (int row = 5; row >= 0; row--) {
				if (sampleGameboard.getBoard()[row][0] == 0 && sampleGameboard.getBoard()[row][1] == player && sampleGameboard.getBoard()[row][2] == player && sampleGameboard.getBoard()[row][3] == 0 && sampleGameboard.columnHeight(0) == height && sampleGameboard.columnHeight(3) == height) {
					has2AdjacentOpen = true;
					c = 0;
					break;
				}
				height++;
			}
		}

		if (!has2AdjacentOpen) {
			int height = 0;
			for (int row = 5; row >= 0; row--) {
				if (sampleGameboard.getBoard()[row][1] == 0 && sampleGameboard.getBoard()[row][2] == player && sampleGameboard.getBoard()[row][3] == player && sampleGameboard.getBoard()[row][4] == 0 && sampleGameboard.columnHeight(1) == height && sampleGameboard.columnHeight(4) == height) {
					has2AdjacentOpen = true;
					c = 1;
					break;
				}
				height++;
			}
		}

		if (!has2AdjacentOpen) {
			int height = 0;
			for (int row = 5; row >= 0; row--) {
				if (sampleGameboard.getBoard()[row][2] == 0 && sampleGameboard.getBoard()[row][3] == player && sampleGameboard.getBoard()[row][4] == player && sampleGameboard.getBoard()[row][5] == 0 && sampleGameboard.columnHeight(2) == height && sampleGameboard.columnHeight(5) == height) {
					has2AdjacentOpen = true;
					c = 2;
					break;
				}
				height++;
			}
		}

		if (!has2AdjacentOpen) {
			int height = 0;
			for (int row = 5; row >= 0; row--) {
				if (sampleGameboard.getBoard()[row][3] == 0 && sampleGameboard.getBoard()[row][4] == player && sampleGameboard.getBoard()[row][5] == player && sampleGameboard.getBoard()[row][6] == 0 && sampleGameboard.columnHeight(3) == height && sampleGameboard.columnHeight(6) == height) {
					return 3;
				}
				height++;
			}
		}

		return c;
	}

	/**
	 * Maps 1 and 2 to the two players' disc drawables. Any other value, including 0 for an empty
	 * cell, gives a transparent color.
	 */
	private final int getDiscResource(int pieceIsUpper) {
		switch(pieceIsUpper) {
			case 1:
				return R.drawable.ic_player1_connect4;
			case 2:
				return R.drawable.ic_player2_connect4;
			default:
				return R.color.transparent;
		}
	}


	/**
	 * Animates a disc falling to the given row, where 0 is the top row. Input is blocked during
	 * the fall, and the listener then hands the turn on.
	 */
	private final void animateDrop(final int row,final  int column) {
		setTimerRunning(false);

		ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
		animationView.setVisibility(View.VISIBLE);
		playMoveSounds();
		((ImageView)this.findCachedViewById(ViewIds.img_animation)).setImageResource(this.getDiscResource(getPlayerNumber()));

		ImageView topCell = this.getBoardImage(0, column);

		ImageView startView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
		// Places the floating disc over the column's top cell and one cell above the board.
		startView.setX(topCell.getX());

		ImageView dropView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
		LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
		dropView.setY(background.getY() - this.getCellSize());

		// The disc starts one cell above row 0, so it falls (row + 1) cells. For example, row 5 is
		// six cells.
		TranslateAnimation dropAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, this.getCellSize() + (float)this.getCellSize() * row);
		dropAnimation.setDuration(1200L);
		dropAnimation.setInterpolator(new AccelerateInterpolator());
		// This replaces the accelerate interpolator set on the line before, so the bounce
		// interpolator is the one used.
		dropAnimation.setInterpolator(new BounceInterpolator());
		dropAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ActivityGame game = Connect4CPU.this;
				// The side flips only now, so getPlayerNumber still returned the mover's colour
				// during the fall.
				game.setFirstPlayerSide(!game.isFirstPlayerSide());
				// Keeps the floating view as a triangle marker over the last move, or hides it.
				if (Connect4CPU.this.isShowLastMove()) {
					((ImageView)Connect4CPU.this.findCachedViewById(ViewIds.img_animation)).clearAnimation();
					((ImageView)Connect4CPU.this.findCachedViewById(ViewIds.img_animation)).setImageResource(R.drawable.ic_triangle_indicator);
				} else {
					ImageView finishedView = (ImageView)Connect4CPU.this.findCachedViewById(ViewIds.img_animation);
					finishedView.setVisibility(View.GONE);
				}

				Connect4CPU.applyBoardState(Connect4CPU.this, Connect4CPU.this.getCurrentState());
				PlayerSide winner = Connect4CPU.this.getCurrentState().getWinner();

				if (winner != null) {
					Connect4CPU.this.gameEndedCPU(winner, null);
				} else {
					((TopField)Connect4CPU.this.findCachedViewById(ViewIds.topfield)).setTurn(Connect4CPU.this.isFirstPlayerSide());
					// If the computer is now to move, it plays at once, and its own drop animation
					// ends back here.
					if (!Connect4CPU.this.isFirstPlayerSide()) {
						playCpuMove(Connect4CPU.this);
					} else {
						// Allows human taps again.
						Connect4CPU.this.setTimerRunning(true);
					}

				}
			}
		});
		((ImageView)this.findCachedViewById(ViewIds.img_animation)).startAnimation(dropAnimation);
	}

	/**
	 * The first side is player 1 (the human) and the second side is player 2 (the computer).
	 */
	private final int getPlayerNumber() {
		return this.isFirstPlayerSide()?1:2;
	}

	/**
	 * Replaces the live board reference and repaints all 42 cells from it.
	 */
	private final void setBoardState(GameBoard sampleGameboard) {
		this.currentState = sampleGameboard;

		for(int r = 0; r < 6; ++r) {
			int c = 0;

			do {
				ImageView cell = this.getBoardImage(r, c);
				cell.setImageResource(this.getDiscResource(sampleGameboard.getBoard()[r][c]));
				++c;
			} while(c <= 6);
		}
	}

	/**
	 * Creates an empty board and hides the capture view. It colours the board background and parks
	 * the floating disc one cell above the board. It then wires the bottom-field buttons and
	 * builds two 6×7 grids: a non-clickable background grid and a foreground grid that receives
	 * taps.
	 */
	private final void initViews() {
		this.currentState = new GameBoard();

		ViewGroup captureView = (ChessCaptureView)this.findCachedViewById(ViewIds.view_capture);
		captureView.setVisibility(View.GONE);

		LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
		AppUtilsKt.setRoundedBackground$default(background, 0, 0, 0, Integer.valueOf(R.color.board_background_color), 7, null);

		ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
		LinearLayout boardBackground = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
		animationView.setY(boardBackground.getY() - this.getCellSize());

		((LinearLayout) this.findCachedViewById(ViewIds.ll_rows)).bringToFront();

		((TopField) this.findCachedViewById(ViewIds.topfield)).setupComputerOpponent();

		final class OpenMenuAction extends Lambda implements Function0 {
			@Override
			public Object invoke() {
				runAction();
				return Unit.INSTANCE;
			}

			public final void runAction() {
				Connect4CPU.this.openSettingsDialog(true, false, true, false, true, false, null).invoke();
			}

			OpenMenuAction() {
				super(0);
			}
		}

		final class RunMoveAction extends Lambda implements Function0 {
			@Override
			public Object invoke() {
				runMove();
				return Unit.INSTANCE;
			}

			public final void runMove() {
				Connect4CPU.getCpuTurnAction(Connect4CPU.this).invoke();
			}

			RunMoveAction() {
				super(0);
			}
		}

		BottomField.setButtonActions$default((BottomField)this.findCachedViewById(ViewIds.bottomfield), this.createPlayerSideAction(), null, null, new OpenMenuAction(), new RunMoveAction(), null, null, null, null, 486, null);

		LinearLayout backgroundGrid = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
		// The background grid gets no click listener.
		this.createGrid(backgroundGrid, 6, 7, null, this.getBackgroundResolver(), null, null, null, null, true, false);


		LinearLayout rowsGrid = (LinearLayout)this.findCachedViewById(ViewIds.ll_rows);
		// The foreground grid carries the column taps.
		this.createGrid(rowsGrid, 6, 7, this.getColumnClickListener(), this.getForegroundResolver(), null, null, null, null, true, false);


	}

	/**
	 * Plays the move sound three times, at 300 ms, 700 ms (300 + 400) and 940 ms (700 + 240) after
	 * the drop starts, all within the 1200 ms animation.
	 */
	private final void playMoveSounds() {
		Handler triggerMove = new Handler();
		triggerMove.postDelayed(new Runnable() {
			@Override
			public final void run() {
				Connect4CPU.this.playSound("move");
				Handler triggerMove2 = new Handler();
				triggerMove2.postDelayed(new Runnable() {
					@Override
					public final void run() {
						Connect4CPU.this.playSound("move");
						Handler triggerMove3 = new Handler();
						triggerMove3.postDelayed(new Runnable() {
							@Override
							public final void run() {
								Connect4CPU.this.playSound("move");
							}
						}, (long)240);
					}
				}, 400L);
			}
		}, 300L);

	}

	/**
	 * Static bridge that redraws from the given board and installs it as currentState.
	 */
	public static final void applyBoardState(Connect4CPU $this, GameBoard text) {
		$this.setBoardState(text);
	}

	/**
	 * Static bridge for the tap listener into dropDisc.
	 */
	public static final void dropDiscFor(Connect4CPU $this, int column) {
		$this.dropDisc(column);
	}

	public final GameBoard getCurrentState() {
		return this.currentState;
	}

	/**
	 * Static bridge that builds a fresh undo action for the move button.
	 */
	public static final Function0 getCpuTurnAction(Connect4CPU $this) {
		return $this.createCpuTurnAction();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only when finishIfRestored returns true. The start sound is delayed by 400
		// ms.
		if (finishIfRestored(savedInstanceState)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					Connect4CPU.this.playSound("start");
				}
			}, 400L);
			this.initViews();
		}
	}

	@Override
	public void onBackPressed() {
		// Back runs the same player-side action that initViews gives the bottom field.
		this.createPlayerSideAction().invoke();
	}

	/**
	 * Looks a view up once and then serves it from viewCache. A null result is stored, but it
	 * reads as absent, so that id is looked up again next time.
	 */
	public View findCachedViewById(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View)this.viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}
}
