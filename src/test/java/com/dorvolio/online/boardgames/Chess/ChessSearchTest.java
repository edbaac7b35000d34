package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;

import com.dorvolio.online.boardgames.Chess.model.MoveGenerator;
import com.dorvolio.online.boardgames.Chess.model.MoveRecord;
import com.dorvolio.online.boardgames.Chess.model.Piece;
import com.dorvolio.online.boardgames.Chess.model.PieceBoard;
import org.junit.Test;

public class ChessSearchTest {

    /** The computer plays black (color 0); pieces given as x (column), y (row), color, type. */
    private static String blackMove(int depth, int... pieces) {
        Piece[][] grid = new Piece[8][8];
        for (int i = 0; i < pieces.length; i += 4) {
            grid[pieces[i]][pieces[i + 1]] = new Piece(pieces[i + 2], pieces[i + 3]);
        }
        PieceBoard board = new PieceBoard();
        board.setPieces(grid);
        MoveRecord record = new MoveGenerator(0, 2).findBestMove(board, depth);
        return record.getStartPosition().getX() + "," + record.getStartPosition().getY() + ">"
                + record.getDestPosition().getX() + "," + record.getDestPosition().getY();
    }

    @Test
    public void takesAFreeQueen() {
        // Black knight c6 can take the white queen on d4.
        for (int depth : new int[]{2, 3, 5}) {
            assertEquals("2,2>3,4", blackMove(depth, 4, 0, 0, 0, 4, 7, 1, 0, 2, 2, 0, 3, 3, 4, 1, 1, 0, 1, 0, 5));
        }
    }

    @Test
    public void matesInOneRatherThanTakingAKnight() {
        // Back-rank mate Ra8-a1 against the king on g1 behind its pawns; a knight on d8 is free.
        for (int depth : new int[]{2, 3, 5}) {
            assertEquals("0,0>0,7", blackMove(depth, 6, 0, 0, 0, 0, 0, 0, 2, 3, 0, 1, 3,
                    6, 7, 1, 0, 5, 6, 1, 5, 6, 6, 1, 5, 7, 6, 1, 5));
        }
    }
}
