package com.dorvolio.online.boardgames.Chess;

import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online3d.classic.R;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * The chess rules on an 8x8 board indexed [row][column], white at the bottom (rows 6 and 7).
 * Codes: 0 empty, 1 white pawn, 2 black pawn, 10 to 14 white rook, knight, bishop, queen, king,
 * 20 to 24 the black ones. Moves are Move(fromY = row, fromX = column, toY, toX); the move lists
 * hold every move a piece could make, and isValid is false for those leaving the own king in
 * check or castling out of, through or into check.
 */
public final class ChessGameState {
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    private Integer[][] board = new Integer[8][8];
    private boolean whiteKingMoved;
    private boolean blackKingMoved;
    /**
     * Corners touched by a move, so castling with that rook is no longer allowed: 0 and 1 are
     * black's (row 0, columns 0 and 7), 2 and 3 white's (row 7).
     */
    private boolean[] rookMoved = new boolean[4];
    /**
     * The last move played, set by registerMove; a pawn may take en passant right after it.
     */
    private Move lastMove;
    private ArrayList<Move> playerMoves = new ArrayList<>();
    private ArrayList<Move> opponentMoves = new ArrayList<>();
    private ArrayList<Integer> capturedPieces = new ArrayList<>();
    private boolean whiteInCheck;
    private boolean blackInCheck;
    private PlayerSide winner;

    public ChessGameState() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                this.board[row][col] = 0;
            }
        }
    }

    public final void setupInitialPosition() {
        Integer[] black = {20, 21, 22, 23, 24, 22, 21, 20};
        for (int col = 0; col < 8; col++) {
            this.board[0][col] = black[col];
            this.board[1][col] = 2;
            for (int row = 2; row < 6; row++) {
                this.board[row][col] = 0;
            }
            this.board[6][col] = 1;
            this.board[7][col] = black[col] - 10;
        }
        this.whiteKingMoved = false;
        this.blackKingMoved = false;
        this.rookMoved = new boolean[4];
        this.lastMove = null;
        this.capturedPieces.clear();
        this.winner = null;
        refresh();
    }

    /**
     * The live board: writes to it change this state; call refresh afterwards.
     */
    public final Integer[][] getBoard() {
        return this.board;
    }

    public final Integer[][] getBoardCopy() {
        Integer[][] copy = new Integer[8][8];
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                copy[row][col] = this.board[row][col];
            }
        }
        return copy;
    }

    public final ChessGameState copy() {
        ChessGameState state = new ChessGameState();
        state.board = getBoardCopy();
        state.whiteKingMoved = this.whiteKingMoved;
        state.blackKingMoved = this.blackKingMoved;
        state.rookMoved = this.rookMoved.clone();
        state.lastMove = this.lastMove;
        state.capturedPieces = new ArrayList<>(this.capturedPieces);
        state.winner = this.winner;
        state.refresh();
        return state;
    }

    /**
     * Computes both sides' moves and checks again from the board, as after an undo.
     */
    public final void refresh() {
        this.playerMoves = findMoves(true);
        this.opponentMoves = findMoves(false);
        this.whiteInCheck = isKingAttacked(this.board, true);
        this.blackInCheck = isKingAttacked(this.board, false);
    }

    /**
     * Remembers the move before applyMove plays it: the last move for en passant, and the king and
     * corner squares it touches for castling.
     */
    public final void registerMove(Move move) {
        this.lastMove = move;
        int piece = this.board[move.getFromY()][move.getFromX()];
        if (piece == 14) {
            this.whiteKingMoved = true;
        } else if (piece == 24) {
            this.blackKingMoved = true;
        }
        markCorner(move.getFromY(), move.getFromX());
        markCorner(move.getToY(), move.getToX());
    }

    private void markCorner(int row, int col) {
        if ((row == 0 || row == 7) && (col == 0 || col == 7)) {
            this.rookMoved[(row == 7 ? 2 : 0) + (col == 7 ? 1 : 0)] = true;
        }
    }

    /**
     * Plays the move: castling also moves the rook, en passant takes the pawn passed by, and a
     * pawn reaching the last row becomes the given promotion piece. Then the side to move next
     * with no valid move loses when in check, or draws.
     */
    public final void applyMove(Move move, Integer promotion) {
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        int toY = move.getToY();
        int toX = move.getToX();
        int piece = this.board[fromY][fromX];
        if (this.board[toY][toX] != 0) {
            this.capturedPieces.add(this.board[toY][toX]);
        } else if ((piece == 1 || piece == 2) && fromX != toX) {
            this.capturedPieces.add(this.board[fromY][toX]);
            this.board[fromY][toX] = 0;
        }
        if ((piece == 14 || piece == 24) && Math.abs(toX - fromX) == 2) {
            int rookCol = toX > fromX ? 7 : 0;
            this.board[fromY][(fromX + toX) / 2] = this.board[fromY][rookCol];
            this.board[fromY][rookCol] = 0;
        }
        this.board[toY][toX] = piece;
        this.board[fromY][fromX] = 0;
        if ((piece == 1 || piece == 2) && (toY == 0 || toY == 7) && promotion != null) {
            this.board[toY][toX] = promotion;
        }
        refresh();
        boolean white = isPlayerPiece(piece);
        for (Move reply : white ? this.opponentMoves : this.playerMoves) {
            if (reply.isValid()) {
                return;
            }
        }
        if (white ? this.blackInCheck : this.whiteInCheck) {
            this.winner = white ? PlayerSide.PLAYER1 : PlayerSide.PLAYER2;
        } else {
            this.winner = PlayerSide.DRAW;
        }
    }

    /**
     * True when either side has a valid move with the same squares.
     */
    public final boolean containsMove(Move move) {
        ArrayList<Move> moves = new ArrayList<>(this.playerMoves);
        moves.addAll(this.opponentMoves);
        for (Move m : moves) {
            if (m.isValid() && m.getFromY() == move.getFromY() && m.getFromX() == move.getFromX()
                    && m.getToY() == move.getToY() && m.getToX() == move.getToX()) {
                return true;
            }
        }
        return false;
    }

    /**
     * White's moves.
     */
    public final ArrayList<Move> getPlayerMoves() {
        return this.playerMoves;
    }

    /**
     * Black's moves.
     */
    public final ArrayList<Move> getOpponentMoves() {
        return this.opponentMoves;
    }

    public final boolean isPlayerPiece(int piece) {
        return piece == 1 || (piece >= 10 && piece <= 14);
    }

    public final boolean isOpponentPiece(int piece) {
        return piece == 2 || (piece >= 20 && piece <= 24);
    }

    public final boolean isWhiteInCheck() {
        return this.whiteInCheck;
    }

    public final boolean isBlackInCheck() {
        return this.blackInCheck;
    }

    /**
     * Row and column of the king.
     */
    public final Pair<Integer, Integer> getKingPosition(boolean white) {
        int[] position = findKing(this.board, white);
        return new Pair<>(position[0], position[1]);
    }

    /**
     * Row and column of the king left in check, or null when no king is in check.
     */
    public final Pair<Integer, Integer> getLastMovePosition() {
        if (this.whiteInCheck) {
            return getKingPosition(true);
        }
        return this.blackInCheck ? getKingPosition(false) : null;
    }

    public final PlayerSide getWinner() {
        return this.winner;
    }

    /**
     * The black (computer's) king has moved.
     */
    public final boolean hasKingMoved() {
        return this.blackKingMoved;
    }

    /**
     * A black (computer's) rook has left its corner.
     */
    public final boolean hasRookMoved() {
        return this.rookMoved[0] || this.rookMoved[1];
    }

    /**
     * Pieces taken so far, in the order they were taken.
     */
    public final ArrayList<Integer> getCapturedPieces() {
        return this.capturedPieces;
    }

    public final boolean isDarkCell(int row, int col) {
        return (row + col) % 2 == 1;
    }

    /**
     * The drawable of a piece code; any style but "" draws the retro pieces where they exist.
     */
    public final int getPieceDrawable(int piece, String style) {
        boolean retro = !"".equals(style);
        switch (piece) {
            case 1:
                return R.drawable.ic_white_pawn;
            case 2:
                return R.drawable.ic_black_pawn;
            case 10:
                return retro ? R.drawable.ic_white_tower_retro2 : R.drawable.ic_white_tower;
            case 11:
                return retro ? R.drawable.ic_white_horse_retro2 : R.drawable.ic_white_horse;
            case 12:
                return retro ? R.drawable.ic_white_runner_retro2 : R.drawable.ic_white_runner;
            case 13:
                return retro ? R.drawable.ic_white_queen_retro2 : R.drawable.ic_white_queen;
            case 14:
                return R.drawable.ic_white_king;
            case 20:
                return retro ? R.drawable.ic_black_tower_retro2 : R.drawable.ic_black_tower;
            case 21:
                return retro ? R.drawable.ic_black_horse_retro2 : R.drawable.ic_black_horse;
            case 22:
                return retro ? R.drawable.ic_black_runner_retro2 : R.drawable.ic_black_runner;
            case 23:
                return retro ? R.drawable.ic_black_queen_retro2 : R.drawable.ic_black_queen;
            case 24:
                return R.drawable.ic_black_king;
            default:
                return R.color.transparent;
        }
    }

    private ArrayList<Move> findMoves(boolean white) {
        ArrayList<Move> moves = new ArrayList<>();
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int piece = this.board[row][col];
                if (white ? isPlayerPiece(piece) : isOpponentPiece(piece)) {
                    addMoves(moves, row, col, piece, white);
                }
            }
        }
        return moves;
    }

    private void addMoves(ArrayList<Move> moves, int row, int col, int piece, boolean white) {
        int kind = piece < 10 ? 5 : piece % 10;
        if (kind == 5) {
            int dir = white ? -1 : 1;
            if (inside(row + dir, col) && this.board[row + dir][col] == 0) {
                addMove(moves, row, col, row + dir, col, white);
                if (row == (white ? 6 : 1) && this.board[row + 2 * dir][col] == 0) {
                    addMove(moves, row, col, row + 2 * dir, col, white);
                }
            }
            for (int side = -1; side <= 1; side += 2) {
                int toY = row + dir;
                int toX = col + side;
                if (inside(toY, toX) && (isEnemy(this.board[toY][toX], white) || isEnPassant(row, toX, white))) {
                    addMove(moves, row, col, toY, toX, white);
                }
            }
        } else if (kind == 1 || kind == 4) {
            for (int[] step : kind == 1 ? KNIGHT_STEPS : KING_STEPS) {
                int toY = row + step[0];
                int toX = col + step[1];
                if (inside(toY, toX) && (this.board[toY][toX] == 0 || isEnemy(this.board[toY][toX], white))) {
                    addMove(moves, row, col, toY, toX, white);
                }
            }
            if (kind == 4) {
                addCastling(moves, row, col, white);
            }
        } else {
            // Rook steps straight, bishop diagonally, queen both.
            for (int[] step : KING_STEPS) {
                boolean diagonal = step[0] != 0 && step[1] != 0;
                if (kind == 0 && diagonal || kind == 2 && !diagonal) {
                    continue;
                }
                int toY = row + step[0];
                int toX = col + step[1];
                while (inside(toY, toX) && this.board[toY][toX] == 0) {
                    addMove(moves, row, col, toY, toX, white);
                    toY += step[0];
                    toX += step[1];
                }
                if (inside(toY, toX) && isEnemy(this.board[toY][toX], white)) {
                    addMove(moves, row, col, toY, toX, white);
                }
            }
        }
    }

    /**
     * Both castlings of an unmoved king with an unmoved rook and empty squares between; valid only
     * when the king is not in check and neither passes nor lands on an attacked square.
     */
    private void addCastling(ArrayList<Move> moves, int row, int col, boolean white) {
        if ((white ? this.whiteKingMoved : this.blackKingMoved) || row != (white ? 7 : 0) || col != 4) {
            return;
        }
        for (int rookCol = 0; rookCol <= 7; rookCol += 7) {
            int dir = rookCol == 0 ? -1 : 1;
            boolean free = !this.rookMoved[(white ? 2 : 0) + (rookCol == 7 ? 1 : 0)] && this.board[row][rookCol] == (white ? 10 : 20);
            for (int between = col + dir; between != rookCol; between += dir) {
                free = free && this.board[row][between] == 0;
            }
            if (free) {
                boolean valid = !isKingAttacked(this.board, white) && isSafe(row, col, row, col + dir, white)
                        && isSafe(row, col, row, col + 2 * dir, white);
                moves.add(new Move(row, col, row, col + 2 * dir, valid));
            }
        }
    }

    private void addMove(ArrayList<Move> moves, int fromY, int fromX, int toY, int toX, boolean white) {
        moves.add(new Move(fromY, fromX, toY, toX, isSafe(fromY, fromX, toY, toX, white)));
    }

    private boolean isEnPassant(int row, int toX, boolean white) {
        Move last = this.lastMove;
        return last != null && last.getToY() == row && last.getToX() == toX && Math.abs(last.getToY() - last.getFromY()) == 2
                && this.board[row][toX] == (white ? 2 : 1);
    }

    /**
     * Plays the move on a copy of the board and tells whether the own king is then unattacked.
     */
    private boolean isSafe(int fromY, int fromX, int toY, int toX, boolean white) {
        Integer[][] trial = getBoardCopy();
        int piece = trial[fromY][fromX];
        if ((piece == 1 || piece == 2) && fromX != toX && trial[toY][toX] == 0) {
            trial[fromY][toX] = 0;
        }
        trial[toY][toX] = piece;
        trial[fromY][fromX] = 0;
        return !isKingAttacked(trial, white);
    }

    private boolean isKingAttacked(Integer[][] b, boolean white) {
        int[] king = findKing(b, white);
        return king != null && isAttacked(b, king[0], king[1], !white);
    }

    private static int[] findKing(Integer[][] b, boolean white) {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (b[row][col] == (white ? 14 : 24)) {
                    return new int[]{row, col};
                }
            }
        }
        return null;
    }

    /**
     * Whether a piece of the given side attacks the square.
     */
    private static boolean isAttacked(Integer[][] b, int row, int col, boolean byWhite) {
        int base = byWhite ? 10 : 20;
        // A white pawn attacks the row above it, a black pawn the row below.
        int pawnRow = row + (byWhite ? 1 : -1);
        for (int side = -1; side <= 1; side += 2) {
            if (inside(pawnRow, col + side) && b[pawnRow][col + side] == (byWhite ? 1 : 2)) {
                return true;
            }
        }
        for (int i = 0; i < 8; i++) {
            int y = row + KNIGHT_STEPS[i][0];
            int x = col + KNIGHT_STEPS[i][1];
            if (inside(y, x) && b[y][x] == base + 1) {
                return true;
            }
            y = row + KING_STEPS[i][0];
            x = col + KING_STEPS[i][1];
            if (inside(y, x) && b[y][x] == base + 4) {
                return true;
            }
            boolean diagonal = KING_STEPS[i][0] != 0 && KING_STEPS[i][1] != 0;
            while (inside(y, x) && b[y][x] == 0) {
                y += KING_STEPS[i][0];
                x += KING_STEPS[i][1];
            }
            if (inside(y, x) && (b[y][x] == base + 3 || b[y][x] == base + (diagonal ? 2 : 0))) {
                return true;
            }
        }
        return false;
    }

    private boolean isEnemy(int piece, boolean white) {
        return white ? isOpponentPiece(piece) : isPlayerPiece(piece);
    }

    private static boolean inside(int row, int col) {
        return row >= 0 && row < 8 && col >= 0 && col < 8;
    }
}
