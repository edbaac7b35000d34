/*
 * Plain JUnit tests of CheckersState's rules, run without an activity. The state helper turns
 * eight row strings into the board codes (1 and 2 for men, 11 and 22 for kings) with matching
 * piece and king counts, then refreshes the move lists. The tests query generated moves, jump
 * sequences and the outcome, and apply single moves or whole chains directly. targets flattens a
 * move list to "rowcol" pairs, so each expected result reads as a short string.
 */
package com.dorvolio.online.boardgames.Checkers;

import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.*;

/** The rules of CheckersState: moves, jumps, chains, crowning and the end of a game. */
public class CheckersRulesTest {

    /** Rows from the top (row 0, where white is crowned): '.' empty, w/b men, W/B kings. */
    static CheckersState state(String... rows) {
        Integer[][] board = new Integer[8][8];
        int wp = 0, bp = 0, wk = 0, bk = 0;
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++) {
                char ch = rows[r].charAt(c);
                // Any character other than w, b, W or B counts as an empty cell.
                board[r][c] = ch == 'w' ? 1 : ch == 'b' ? 2 : ch == 'W' ? 11 : ch == 'B' ? 22 : 0;
                if (ch == 'w' || ch == 'W') wp++;
                if (ch == 'b' || ch == 'B') bp++;
                if (ch == 'W') wk++;
                if (ch == 'B') bk++;
            }
        // The arguments are white pieces, black pieces, white kings, black kings. Kings are also
        // counted among the pieces.
        CheckersState state = new CheckersState(wp, bp, wk, bk, board);
        // Builds the move and jump lists from the drawn board before any test queries them.
        state.refreshMoves();
        return state;
    }

    static String targets(ArrayList<Move> moves) {
        StringBuilder s = new StringBuilder();
        // For example, a move to row 4, column 1 gives "41". Pairs keep the order in which the
        // moves were generated.
        for (Move m : moves) s.append(m.getToY()).append(m.getToX()).append(' ');
        return s.toString().trim();
    }

    static void move(CheckersState state, int fromY, int fromX, int toY, int toX) {
        state.applyMove(new Move(fromY, fromX, toY, toX, true), false);
    }

    @Test
    public void menStepForwardDiagonallyAndKingsBothWays() {
        // The flag is forced capture; the test below builds a second state with false to get
        // optional capture.
        CheckersState start = new CheckersState(true);
        start.setupBoard();
        assertEquals("41 43", targets(start.generateMoves(5, 2, false)));
        // The man on (6,1) is hemmed in by white's own men on row 5.
        assertEquals("", targets(start.generateMoves(6, 1, false)));
        assertEquals("32 30", targets(start.generateMoves(2, 1, false)));
        assertEquals(7, start.getBlackMoves().size());

        CheckersState king = state("........", "........", "........", "........", "...W....", "........", "........", "........");
        // A lone king reaches all four diagonal neighbours.
        assertEquals("54 32 34 52", targets(king.generateMoves(4, 3, false)));
    }

    @Test
    public void aJumpCapturesAndIsForcedOnlyWhenTheSettingSaysSo() {
        String[] rows = {".b......", "........", "........", "........", "...b....", "..w.....", "........", "........"};
        CheckersState forced = state(rows);
        // With capture forced, only the jump to (3,4) is offered.
        assertEquals("34", targets(forced.generateMoves(5, 2, false)));
        CheckersState optional = new CheckersState(false);
        Integer[][] copy = forced.copyBoard();
        // The same position is copied row by row into the optional-capture state, so only the
        // setting differs.
        for (int r = 0; r < 8; r++) optional.getBoard()[r] = copy[r];
        assertEquals("34 41", targets(optional.generateMoves(5, 2, false)));

        move(forced, 5, 2, 3, 4);
        assertEquals(0, (int) forced.getBoard()[4][3]);
        assertEquals(1, (int) forced.getBoard()[3][4]);
        assertNull(forced.getOutcome());
    }

    @Test
    public void chainedJumpsAreOneSequence() {
        CheckersState state = state(".......b", "........", "........", "....b...", "........", "..b.....", ".w......", "........");
        // Two jumps in a row, (6,1)→(4,3)→(2,5), form one sequence rather than two separate moves.
        assertEquals(1, state.getWhiteJumps().size());
        MoveSequence chain = state.getWhiteJumps().get(0);
        assertEquals("43 25", targets(chain.getMoves()));
        state.applySequence(state, chain, false);
        assertEquals(1, (int) state.getBoard()[2][5]);
        assertEquals(0, (int) state.getBoard()[5][2]);
        assertEquals(0, (int) state.getBoard()[3][4]);
    }

    @Test
    public void aManReachingTheLastRowIsCrowned() {
        CheckersState state = state("........", "..w.....", "........", "........", "........", "........", ".b......", "........");
        move(state, 1, 2, 0, 1);
        move(state, 6, 1, 7, 0);
        // Crowning replaces a man's code with the king code: 1 becomes 11 and 2 becomes 22.
        assertEquals(11, (int) state.getBoard()[0][1]);
        assertEquals(22, (int) state.getBoard()[7][0]);
        // The new king may move back down, away from row 0.
        assertEquals("12 10", targets(state.generateMoves(0, 1, false)));
    }

    @Test
    public void aSideWithoutPiecesOrMovesLosesAndLoneKingsDraw() {
        CheckersState lastPiece = state("........", "........", "........", "........", "...b....", "..w.....", "........", "........");
        move(lastPiece, 5, 2, 3, 4);
        assertEquals(PlayerSide.PLAYER1, lastPiece.getOutcome());

        CheckersState blocked = state("........", "........", "........", "b.......", ".w......", "..w.....", ".....w..", "........");
        // Black's only man, on (3,0), is blocked by (4,1) and cannot jump, because (5,2) is
        // occupied. Black has no move and white wins.
        move(blocked, 6, 5, 5, 4);
        assertEquals(PlayerSide.PLAYER1, blocked.getOutcome());

        CheckersState kings = state(".......B", "........", "........", "........", "........", "........", "........", "W.......");
        // Each pass makes one king move, so the two kings shuttle back and forth for 14 moves
        // without a result.
        for (int i = 0; i < 14; i++) {
            if (i % 4 == 0) move(kings, 7, 0, 6, 1);
            if (i % 4 == 1) move(kings, 0, 7, 1, 6);
            if (i % 4 == 2) move(kings, 6, 1, 7, 0);
            if (i % 4 == 3) move(kings, 1, 6, 0, 7);
        }
        assertNull(kings.getOutcome());
        move(kings, 6, 1, 7, 0);
        // The 15th shuttle move ends the game as a draw.
        assertEquals(PlayerSide.DRAW, kings.getOutcome());
    }
}
