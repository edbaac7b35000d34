/*
 * Picks a computer move by negamax alpha-beta search on the PieceBoard's pieces array, which it
 * changes in place. Each candidate is played and dropped if it leaves the mover's king attacked;
 * otherwise it is searched for the other side with the score negated, then undone, so the array is
 * as it was when findBestMove returns. Move lists come from moves, best captures first. Once the
 * full-width depth runs out, search follows only captures and measures them against a material
 * stand-pat score.
 */
package com.dorvolio.online.boardgames.Chess.model;

import java.util.ArrayList;

/**
 * Alpha-beta search on material for one color (0 black, 1 white): findBestMove looks depth plies
 * ahead, then follows captures for up to captureDepth more plies. A mate counts more than any
 * material, a stalemate as even. The search plays neither castling nor en passant.
 */
public final class MoveGenerator {
    /**
     * Material per Piece type, indexed by type. The king is worth 0, so evaluate only counts the
     * other pieces, and add uses the same table for the value of a capture.
     */
    private static final int[] VALUES = {0, 900, 500, 300, 300, 100};
    /**
     * Far above any material total (a full starting set is 800 + 1000 + 600 + 600 + 900 = 3900),
     * so a mate outweighs any material; -2 * MATE lies below every score.
     */
    private static final int MATE = 100000;
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    /**
     * Side this generator plays, 0 black or 1 white, as in Piece.color.
     */
    private final int color;
    /**
     * Number of capture-only plies allowed after the full-width depth; with 0, search returns the
     * stand-pat score as soon as depth reaches 0.
     */
    private final int captureDepth;

    public MoveGenerator(int color, int captureDepth) {
        this.color = color;
        this.captureDepth = captureDepth;
    }

    /**
     * The best legal move for this generator's color, or null when it has none.
     */
    public final MoveRecord findBestMove(PieceBoard board, int depth) {
        // The live array of the board passed in; every play below is paired with an undo.
        Piece[][] b = board.pieces;
        MoveRecord best = null;
        int alpha = -2 * MATE;
        for (int[] m : moves(b, this.color, false)) {
            Piece moving = b[m[0]][m[1]];
            Piece taken = b[m[2]][m[3]];
            play(b, m);
            // A move is legal only if the mover's own king is not attacked after it; illegal moves
            // are undone and skipped.
            if (!inCheck(b, this.color)) {
                // The child window is [-2 * MATE, -alpha], so a reply only has to prove the move
                // no better than the best so far.
                int score = -search(b, 1 - this.color, depth - 1, -2 * MATE, -alpha, 1);
                // Strict comparison keeps the earliest of equal moves, which after sorting is the
                // one taking the most.
                if (score > alpha) {
                    alpha = score;
                    best = new MoveRecord(new Square(m[0], m[1]), new Square(m[2], m[3]));
                }
            }
            undo(b, m, moving, taken);
        }
        return best;
    }

    /**
     * Negamax: the score is from side's view, and each level negates and swaps the window. With
     * findBestMove depth 3 and captureDepth 2, search runs at depths 2 and 1 over all moves, at 0
     * and -1 over captures only, and at -2 returns the evaluation.
     */
    private int search(Piece[][] b, int side, int depth, int alpha, int beta, int ply) {
        boolean capturesOnly = depth <= 0;
        if (capturesOnly) {
            int standPat = evaluate(b, side);
            // The side may decline every capture, so the static score is a lower bound; it alone
            // ends the node on a beta cutoff or when the capture plies are used up.
            if (standPat >= beta || depth <= -this.captureDepth) {
                return standPat;
            }
            alpha = Math.max(alpha, standPat);
        }
        boolean anyLegal = false;
        for (int[] m : moves(b, side, capturesOnly)) {
            Piece moving = b[m[0]][m[1]];
            Piece taken = b[m[2]][m[3]];
            play(b, m);
            if (!inCheck(b, side)) {
                anyLegal = true;
                alpha = Math.max(alpha, -search(b, 1 - side, depth - 1, -beta, -alpha, ply + 1));
            }
            undo(b, m, moving, taken);
            // The cutoff is checked after undo, so the board is restored before leaving the loop.
            if (alpha >= beta) {
                break;
            }
        }
        // Mate and stalemate are detected only in full-width nodes. Subtracting ply favours
        // quicker mates: mated at ply 2 scores -99998, which beats mated at ply 4 (-99996) for the
        // winner.
        if (!anyLegal && !capturesOnly) {
            return inCheck(b, side) ? -MATE + ply : 0;
        }
        return alpha;
    }

    /**
     * Material balance from side's view: own pieces count plus, the other side's minus.
     */
    private static int evaluate(Piece[][] b, int side) {
        int score = 0;
        for (Piece[] column : b) {
            for (Piece p : column) {
                if (p != null) {
                    score += p.color == side ? VALUES[p.type] : -VALUES[p.type];
                }
            }
        }
        return score;
    }

    /**
     * Moves as {fromX, fromY, toX, toY, value taken}, captures of the dearest pieces first.
     */
    private static ArrayList<int[]> moves(Piece[][] b, int side, boolean capturesOnly) {
        ArrayList<int[]> list = new ArrayList<>();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // b is indexed [column][row], so y is the row.
                Piece p = b[x][y];
                if (p == null || p.color != side) {
                    continue;
                }
                if (p.type == 5) {
                    // White pawns move toward row 0, black toward row 7.
                    int dir = side == 1 ? -1 : 1;
                    if (!capturesOnly && b[x][y + dir] == null) {
                        add(list, b, x, y, x, y + dir);
                        if (y == (side == 1 ? 6 : 1) && b[x][y + 2 * dir] == null) {
                            add(list, b, x, y, x, y + 2 * dir);
                        }
                    }
                    for (int dx = -1; dx <= 1; dx += 2) {
                        if (inside(x + dx, y + dir) && b[x + dx][y + dir] != null && b[x + dx][y + dir].color != side) {
                            add(list, b, x, y, x + dx, y + dir);
                        }
                    }
                } else if (p.type == 3 || p.type == 0) {
                    for (int[] step : p.type == 3 ? KNIGHT_STEPS : KING_STEPS) {
                        int tx = x + step[0];
                        int ty = y + step[1];
                        // An empty target counts only when quiet moves are wanted; an occupied one
                        // only if it holds the other color.
                        if (inside(tx, ty) && (b[tx][ty] == null ? !capturesOnly : b[tx][ty].color != side)) {
                            add(list, b, x, y, tx, ty);
                        }
                    }
                } else {
                    // Rook steps straight, bishop diagonally, queen both.
                    for (int[] step : KING_STEPS) {
                        boolean diagonal = step[0] != 0 && step[1] != 0;
                        if (p.type == 2 && diagonal || p.type == 4 && !diagonal) {
                            continue;
                        }
                        int tx = x + step[0];
                        int ty = y + step[1];
                        while (inside(tx, ty) && b[tx][ty] == null) {
                            if (!capturesOnly) {
                                add(list, b, x, y, tx, ty);
                            }
                            tx += step[0];
                            ty += step[1];
                        }
                        // Inside the board the loop stopped on an occupied square, so b[tx][ty] is
                        // not null here.
                        if (inside(tx, ty) && b[tx][ty].color != side) {
                            add(list, b, x, y, tx, ty);
                        }
                    }
                }
            }
        }
        // Descending by the value taken, so quiet moves (value 0) come last.
        list.sort((first, second) -> second[4] - first[4]);
        return list;
    }

    private static void add(ArrayList<int[]> list, Piece[][] b, int x, int y, int tx, int ty) {
        // The captured value is read before the move is played.
        list.add(new int[]{x, y, tx, ty, b[tx][ty] == null ? 0 : VALUES[b[tx][ty].type]});
    }

    /**
     * A pawn reaching the last row becomes a queen.
     */
    private static void play(Piece[][] b, int[] m) {
        Piece moving = b[m[0]][m[1]];
        // m[3] is the target row; the pawn is replaced by a new queen of its color.
        b[m[2]][m[3]] = moving.type == 5 && (m[3] == 0 || m[3] == 7) ? new Piece(moving.color, 1) : moving;
        b[m[0]][m[1]] = null;
    }

    /**
     * Needs the two pieces read before play; putting back the original moving piece also undoes a
     * promotion.
     */
    private static void undo(Piece[][] b, int[] m, Piece moving, Piece taken) {
        b[m[0]][m[1]] = moving;
        b[m[2]][m[3]] = taken;
    }

    private static boolean inCheck(Piece[][] b, int side) {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Looks at the first king of side found; with no king the side is not in check.
                if (b[x][y] != null && b[x][y].color == side && b[x][y].type == 0) {
                    return isAttacked(b, x, y, 1 - side);
                }
            }
        }
        return false;
    }

    private static boolean isAttacked(Piece[][] b, int x, int y, int by) {
        // A white pawn attacks the row above it, a black pawn the row below.
        int pawnY = y + (by == 1 ? 1 : -1);
        if (is(b, x - 1, pawnY, by, 5) || is(b, x + 1, pawnY, by, 5)) {
            return true;
        }
        for (int i = 0; i < 8; i++) {
            if (is(b, x + KNIGHT_STEPS[i][0], y + KNIGHT_STEPS[i][1], by, 3)
                    || is(b, x + KING_STEPS[i][0], y + KING_STEPS[i][1], by, 0)) {
                return true;
            }
            boolean diagonal = KING_STEPS[i][0] != 0 && KING_STEPS[i][1] != 0;
            int tx = x + KING_STEPS[i][0];
            int ty = y + KING_STEPS[i][1];
            while (inside(tx, ty) && b[tx][ty] == null) {
                tx += KING_STEPS[i][0];
                ty += KING_STEPS[i][1];
            }
            // The first piece on the ray attacks if it is a queen, or a bishop on a diagonal or a
            // rook on a straight line.
            if (is(b, tx, ty, by, 1) || is(b, tx, ty, by, diagonal ? 4 : 2)) {
                return true;
            }
        }
        return false;
    }

    private static boolean is(Piece[][] b, int x, int y, int color, int type) {
        return inside(x, y) && b[x][y] != null && b[x][y].color == color && b[x][y].type == type;
    }

    private static boolean inside(int x, int y) {
        return x >= 0 && x < 8 && y >= 0 && y < 8;
    }
}
