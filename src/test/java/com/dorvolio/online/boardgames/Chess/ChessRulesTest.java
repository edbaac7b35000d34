/*
 * Tests ChessGameState's rules without Android: move counts per piece, moves that would leave the
 * king in check, the conditions for castling, the timing of en passant, promotion, check, mate and
 * stalemate. Positions are built by writing piece codes into the board array and calling refresh.
 * Moves go through registerMove and then applyMove, the same order the activity tests use. The
 * move counts give the codes: 10 rook, 11 knight, 12 bishop, 13 queen, 14 king and 1 pawn for
 * white, and 10 more for black (20 rook, 23 queen, 24 king, 2 pawn).
 */
package com.dorvolio.online.boardgames.Chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import org.junit.Test;

import kotlin.Pair;

public class ChessRulesTest {

    /** Board [row][column], white at the bottom; pieces given as row, column, code. */
    private static ChessGameState position(int... pieces) {
        ChessGameState state = new ChessGameState();
        for (int i = 0; i < pieces.length; i += 3) {
            state.getBoard()[pieces[i]][pieces[i + 1]] = pieces[i + 2];
        }
        state.refresh();
        return state;
    }

    private static boolean allowed(ChessGameState state, int fromY, int fromX, int toY, int toX) {
        // A move that is listed but marked invalid counts as not allowed, as
        // moveLeavingTheKingInCheckIsListedButInvalid shows.
        return state.containsMove(new Move(fromY, fromX, toY, toX, true));
    }

    /**
     * promotion is the code of the piece a pawn becomes, or null for any other move.
     */
    private static void play(ChessGameState state, int fromY, int fromX, int toY, int toX, Integer promotion) {
        Move move = new Move(fromY, fromX, toY, toX, true);
        state.registerMove(move);
        state.applyMove(move, promotion);
    }

    /**
     * Counts only the valid moves that start on the given square, skipping listed moves that are
     * invalid.
     */
    private static int validMovesFrom(ChessGameState state, int row, int col) {
        int count = 0;
        for (Move move : state.getPlayerMoves()) {
            if (move.getFromY() == row && move.getFromX() == col && move.isValid()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startingPositionGivesEachSideTwentyMoves() {
        ChessGameState state = new ChessGameState();
        state.setupInitialPosition();
        int white = 0;
        for (Move move : state.getPlayerMoves()) white += move.isValid() ? 1 : 0;
        int black = 0;
        for (Move move : state.getOpponentMoves()) black += move.isValid() ? 1 : 0;
        // 16 pawn moves (one or two squares for each of 8 pawns) plus 4 knight moves give 20 for
        // each side.
        assertEquals(20, white);
        assertEquals(20, black);
        assertTrue(allowed(state, 6, 4, 4, 4));
        assertTrue(allowed(state, 7, 1, 5, 2));
        // The rook on a1 is boxed in by its own pawn and knight.
        assertFalse(allowed(state, 7, 0, 5, 0));
        assertTrue(state.isPlayerPiece(state.getBoard()[7][4]) && state.getBoard()[7][4] == 14);
    }

    @Test
    public void eachPieceMovesItsOwnWay() {
        // Each pair is a piece code and the number of moves it has from e4 ([4][4]) with only the
        // two kings on a1 and h8. Rook 7+7=14, knight 8, bishop 4+3+3+3=13, queen 14+13=27.
        int[][] expected = {{10, 14}, {11, 8}, {12, 13}, {13, 27}};
        for (int[] piece : expected) {
            assertEquals(piece[1], validMovesFrom(position(7, 0, 14, 0, 7, 24, 4, 4, piece[0]), 4, 4));
        }
        assertEquals(8, validMovesFrom(position(4, 4, 14, 0, 7, 24), 4, 4));
        // A pawn takes diagonally and is blocked straight ahead.
        ChessGameState pawn = position(7, 0, 14, 0, 7, 24, 4, 4, 1, 3, 4, 2, 3, 5, 2);
        assertEquals(1, validMovesFrom(pawn, 4, 4));
        assertTrue(allowed(pawn, 4, 4, 3, 5));
    }

    @Test
    public void moveLeavingTheKingInCheckIsListedButInvalid() {
        // The white rook on e2 is pinned by the black rook on e8. It may still move along the
        // e-file, as e2-e5 does, but not sideways to d2.
        ChessGameState state = position(7, 4, 14, 6, 4, 10, 0, 4, 20, 0, 0, 24);
        assertTrue(allowed(state, 6, 4, 3, 4));
        assertFalse(allowed(state, 6, 4, 6, 3));
        boolean listed = false;
        for (Move move : state.getPlayerMoves()) {
            listed |= move.getFromY() == 6 && move.getToY() == 6 && move.getToX() == 3 && !move.isValid();
        }
        assertTrue(listed);
    }

    @Test
    public void castlingMovesTheRookAndUndoCopyKeepsTheOldBoard() {
        ChessGameState state = position(7, 4, 14, 7, 0, 10, 7, 7, 10, 0, 4, 24);
        assertTrue(allowed(state, 7, 4, 7, 6));
        assertTrue(allowed(state, 7, 4, 7, 2));
        // The copy keeps the old board and the castling rights, and castling on the original does
        // not affect it.
        ChessGameState snapshot = state.copy();
        play(state, 7, 4, 7, 6, null);
        // Kingside castling puts the king on g1 and moves the h1 rook to f1.
        assertEquals(14, (int) state.getBoard()[7][6]);
        assertEquals(10, (int) state.getBoard()[7][5]);
        assertEquals(0, (int) state.getBoard()[7][7]);
        assertEquals(14, (int) snapshot.getBoard()[7][4]);
        assertTrue(allowed(snapshot, 7, 4, 7, 6));
    }

    @Test
    public void castlingIsRefusedAfterKingMovesInCheckThroughCheckOrWhenBlocked() {
        ChessGameState moved = position(7, 4, 14, 7, 7, 10, 0, 0, 24);
        // The king goes to f1 and back: it stands on e1 again, but castling is no longer allowed.
        play(moved, 7, 4, 7, 5, null);
        play(moved, 7, 5, 7, 4, null);
        assertFalse(allowed(moved, 7, 4, 7, 6));
        ChessGameState rookMoved = position(7, 4, 14, 7, 7, 10, 0, 0, 24);
        play(rookMoved, 7, 7, 6, 7, null);
        play(rookMoved, 6, 7, 7, 7, null);
        assertFalse(allowed(rookMoved, 7, 4, 7, 6));
        // The black rook on e8 checks the king, so castling to either side is refused.
        ChessGameState inCheck = position(7, 4, 14, 7, 0, 10, 7, 7, 10, 0, 4, 20, 0, 0, 24);
        assertFalse(allowed(inCheck, 7, 4, 7, 6));
        assertFalse(allowed(inCheck, 7, 4, 7, 2));
        // The rook on f8 covers f1, the square the king crosses. Queenside castling crosses d1 and
        // c1 and stays allowed.
        ChessGameState through = position(7, 4, 14, 7, 0, 10, 7, 7, 10, 0, 5, 20, 0, 0, 24);
        assertFalse(allowed(through, 7, 4, 7, 6));
        assertTrue(allowed(through, 7, 4, 7, 2));
        // The rook on g8 covers g1, the square the king would land on.
        ChessGameState into = position(7, 4, 14, 7, 7, 10, 0, 6, 20, 0, 0, 24);
        assertFalse(allowed(into, 7, 4, 7, 6));
        // The white knight on b1 stands between the king and the a1 rook.
        ChessGameState blocked = position(7, 4, 14, 7, 0, 10, 7, 1, 11, 0, 0, 24);
        assertFalse(allowed(blocked, 7, 4, 7, 2));
    }

    @Test
    public void enPassantOnlyRightAfterTheDoubleStep() {
        // White pawn on e5; black pawns on d7 and h7. Taking on d6 is not allowed before d7-d5 is
        // played.
        ChessGameState state = position(7, 4, 14, 0, 4, 24, 3, 4, 1, 1, 3, 2, 1, 7, 2);
        assertFalse(allowed(state, 3, 4, 2, 3));
        play(state, 1, 3, 3, 3, null);
        assertTrue(allowed(state, 3, 4, 2, 3));
        play(state, 3, 4, 2, 3, null);
        // En passant removes the black pawn from d5 ([3][3]), not from the square the white pawn
        // lands on, and records it as captured.
        assertEquals(0, (int) state.getBoard()[3][3]);
        assertEquals(1, (int) state.getBoard()[2][3]);
        assertEquals(2, (int) state.getCapturedPieces().get(0));
        ChessGameState later = position(7, 4, 14, 0, 4, 24, 3, 4, 1, 1, 3, 2, 1, 7, 2);
        play(later, 1, 3, 3, 3, null);
        // White plays a king move instead of taking, and black moves again, so the chance is gone.
        play(later, 7, 4, 7, 3, null);
        play(later, 1, 7, 2, 7, null);
        assertFalse(allowed(later, 3, 4, 2, 3));
    }

    @Test
    public void pawnBecomesTheChosenPiece() {
        ChessGameState state = position(7, 4, 14, 0, 4, 24, 1, 0, 1, 6, 7, 2);
        // The white pawn on a7 becomes a knight (11) on a8; then the black pawn on h2 becomes a
        // queen (23) on h1.
        play(state, 1, 0, 0, 0, 11);
        assertEquals(11, (int) state.getBoard()[0][0]);
        play(state, 6, 7, 7, 7, 23);
        assertEquals(23, (int) state.getBoard()[7][7]);
    }

    @Test
    public void foolsMateChecksTheWhiteKingAndBlackWins() {
        ChessGameState state = new ChessGameState();
        state.setupInitialPosition();
        play(state, 6, 5, 5, 5, null);
        play(state, 1, 4, 3, 4, null);
        play(state, 6, 6, 4, 6, null);
        assertFalse(state.isWhiteInCheck());
        assertNull(state.getWinner());
        play(state, 0, 3, 4, 7, null);
        assertTrue(state.isWhiteInCheck());
        assertFalse(state.isBlackInCheck());
        assertEquals(new Pair<>(7, 4), state.getKingPosition(true));
        // After the mate, the last move position is the checked white king's square, e1, not h4
        // where the queen landed.
        assertEquals(new Pair<>(7, 4), state.getLastMovePosition());
        assertEquals(PlayerSide.PLAYER2, state.getWinner());
    }

    @Test
    public void checkThatCanBeAnsweredIsNoMateAndStalemateIsADraw() {
        // Queen d7-b7 checks the king on a8, but the king can take the unguarded queen, so there
        // is no winner.
        ChessGameState check = position(7, 7, 14, 1, 3, 13, 0, 0, 24, 2, 4, 20);
        play(check, 1, 3, 1, 1, null);
        assertTrue(check.isBlackInCheck());
        assertNull(check.getWinner());
        ChessGameState stalemate = position(7, 7, 14, 1, 3, 13, 0, 0, 24);
        // Without the rook, queen d7-c7 leaves the a8 king unchecked with no square to go to, and
        // black has no other piece: a draw.
        play(stalemate, 1, 3, 1, 2, null);
        assertFalse(stalemate.isBlackInCheck());
        assertEquals(PlayerSide.DRAW, stalemate.getWinner());
    }
}
