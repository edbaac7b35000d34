package com.dorvolio.online.boardgames.Checkers;

import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Questa classe rappresenta lo stato del gioco durante una partita di dama.
 * All'interno di questa classe si trovano i metodi per determinare
 * quali mosse sono consentite data una specifica configurazione della scacchiera in un dato momento della partita.
 * Inoltre, nella classe si può trovare anche euristiche, strutture dati e metodi per cercare la configurazione di gioco migliore
 * ed intraprendere la mossa migliore data quella configurazione.
 */
public final class CheckersState implements Serializable {
    /**
     * La scacchiera. Ogni casella di tale scacchiera può contenere un qualsiasi Integer.
     * @see Integer
     */
    private Integer[][] board;
    /**
     * Loop bounds use this field, but the constructors and copyBoard size the board with a literal
     * 8, and applyMove promotes on row 7. Changing it alone leaves those out of step.
     */
    private int boardSize = 8;
    /**
     * Il numero di pedine bianche rimaste sulla scacchiera.
     */
    private int whitePieces = 12;
    /**
     * Il numero di pedine nere rimaste sulla scacchiera.
     */
    private int blackPieces = 12;
    /**
     * Il numero di dame bianche rimaste sulla scacchiera.
     */
    private int whiteKings;
    /**
     * Il numero di dame nere rimaste sulla scacchiera.
     */
    private int blackKings;
    /**
     * Ogni elemento di questa lista è un MoveSequence che si può operare sullo stato all-nera.
     * @see MoveSequence
     */
    private ArrayList<MoveSequence> blackMoves;
    /**
     * Ogni elemento in questa lista e un MoveSequence che si può operare sullo stato all-bianca.
     * @see MoveSequence
     */
    private ArrayList<MoveSequence> whiteMoves;
    /**
     * Ogni elemento in questa lista è un MoveSequence che si può operare sullo stato all-nero.
     * @see MoveSequence
     */
    private ArrayList<MoveSequence> blackJumps;
    /**
     * Ogni elemento di questa lista è un MoveSequence che si può operare sullo stato all-bianco.
     * @see MoveSequence
     */
    private ArrayList<MoveSequence> whiteJumps;
    /**
     * Questo campo contiene il valore euristico dello stato corrente.
     * Si assume che uno stato a vantaggio del bianco esprima valore positivo mentre
     * tutti gli altri tipi di stati esprimano valore negativo.
     * Con il termine vantaggio si fa riferimento alla quantita di pedine in campo e alle configurazioni ottenibili da ogni giocatore.
     */
    private int score = -1;
    /**
     * Questo campo è di supporto all'heuristica che conta i turni consecutivi di gioco in cui non viene fatta nessuna cattura.
     * @see CheckersState#drawCounter
     */
    private int drawCounter;
    /**
     * Questo campo indica lo status del gioco corrente. Se questo campo è <code>null</code> allora il gioco è ancora in corso.
     * Al contrario, se questo campo contiene un valore diverso da <code>null</code>, allora tale valore è il risultato del gioco.
     * @see PlayerSide
     */
    private PlayerSide outcome;
    /**
     * Questo campo indica se la cattura da parte di un qualsiasi giocatore suo una sua pedina sia obligatoria quando questa risulti possibile.
     */
    private boolean mandatoryCapture = true;

    /**
     * Questo costruttore permette di instantiare uno stato di gioco impostato esplicitamente.
     * Per esempio, tale costruttore puo essere utilizzato per instantiare una certa configurazione
     * per poi operare su di essa.
     * @param wp  white pieces
     * @param bp  black pieces
     * @param wk  white kings
     * @param bk  black kings
     * @param table  La scacchiera impostata esternamente.
     */
    public CheckersState(int wp, int bp, int wk, int bk, Integer[][] table) {
        // This zero-filled board is replaced by table at the end, so only the empty move lists and
        // the counts remain from this setup. The move lists stay empty and score stays -1 until
        // refreshMoves runs.
        Integer[][] arr = new Integer[8][];
        for (int row = 0; row < arr.length; ++row) {
            Integer[] rowCells = new Integer[8];

            for (int col = 0; col < rowCells.length; ++col) {
                rowCells[col] = 0;
            }

            arr[row] = rowCells;
        }

        this.board = arr;
        this.whiteMoves = new ArrayList();
        this.blackMoves = new ArrayList();
        this.whiteJumps = new ArrayList();
        this.blackJumps = new ArrayList();
        new MoveSequence(new ArrayList());
        this.whitePieces = wp;
        this.blackPieces = bp;
        this.whiteKings = wk;
        this.blackKings = bk;
        // The given table is stored as-is rather than copied, so the caller and this state share
        // one array. The counts are not checked against it; wp and bp include kings, as
        // removePiece and the score formula assume.
        this.board = table;
    }

    public CheckersState(boolean mandatoryCapture) {
        // Cell codes: 0 empty, 1 white piece, 11 white king, 2 black piece, 22 black king.
        // setupBoard relies on this all-zero start, because it only writes the occupied squares.
        Integer[][] arr = new Integer[8][];
        for (int row = 0; row < arr.length; ++row) {
            Integer[] rowCells = new Integer[8];
            for (int col = 0; col < rowCells.length; ++col) {
                rowCells[col] = 0;
            }
            arr[row] = rowCells;
        }
        this.board = arr;
        this.whiteMoves = new ArrayList();
        this.blackMoves = new ArrayList();
        this.whiteJumps = new ArrayList();
        this.blackJumps = new ArrayList();
        new MoveSequence(new ArrayList<Move>());
        this.mandatoryCapture = mandatoryCapture;
    }

    /**
     * Calls generateMoves, using <code>false</code> for jumpOnly when bit 4 of mask is set.
     */
    public static ArrayList generateMoves(CheckersState state, int posY, int posX, boolean jumpOnly, int mask, Object marker) {
        return state.generateMoves(posY, posX, (mask & 4) != 0 ? false : jumpOnly);
    }

    /**
     * Calls applySequence, using <code>false</code> for isRoot when bit 4 of mask is set.
     */
    public static void applySequence(CheckersState owner, CheckersState state, MoveSequence seq, boolean isRoot, int mask, Object marker) {
        owner.applySequence(state, seq, (mask & 4) != 0 ? false : isRoot);
    }

    /**
     * Calls applyMove, using <code>false</code> for chainingJumps when bit 2 of mask is set.
     */
    public static void applyMove(CheckersState state, Move move, boolean chainingJumps, int mask, Object marker) {
        state.applyMove(move, (mask & 2) != 0 ? false : chainingJumps);
    }

    public final int getScore() {
        return this.score;
    }

    public final Integer[][] getBoard() {
        return this.board;
    }

    public final PlayerSide getOutcome() {
        return this.outcome;
    }

    /**
     * @param bp A black piece (either 2 or 22)
     * @return True if bp represents a black piece or black king
     */
    public final boolean isBlack(int bp) {
        // Black pieces start on rows 0 to 2 and move toward higher y. Black pawns promote on row
        // 7.
        return bp == 2 || bp == 22;
    }

    /**
     * @param wp a white piece (either 1 or 11)
     * @return True if wp represents a white piece or white king
     */
    public final boolean isWhite(int wp) {
        // White pieces start on the last three rows and move toward y 0, where white pawns
        // promote.
        return wp == 1 || wp == 11;
    }

    public final boolean isKing(int tile) {
        return tile == 11 || tile == 22;
    }

    /**
     * @param state Simulates a sequence of moves and calculates which is the best move.
     * @return The move sequence which has the lowest state score.
     * @see MoveSequence
     */

    public final MoveSequence bestBlackSequence(CheckersState state) {
        // If there are no candidates, this empty sequence is returned.
        MoveSequence seq = new MoveSequence(new ArrayList<Move>());
        int virtual_score = 5000;
        CheckersState clone;

        int index;
        // Any available jump shuts out every plain move, whatever mandatoryCapture says.
        if (state.blackJumps.size() > 0) {  // if the AI can jump any piece
            for (MoveSequence virtual_blackSeq : state.blackJumps) {
                clone = state.copyState();
                // Mask 4 forces isRoot to false, so each move on the clone refreshes its lists and
                // score. Without that, clone.score would still be the -1 that copyState leaves.
                applySequence(this, clone, virtual_blackSeq, false, 4, null);
                index = clone.score;
                // Only a strictly lower score replaces the pick, so among equal scores the
                // earliest sequence wins. Lower means better for black.
                if (index < virtual_score) { // if the brandnew state is better;
                    seq = virtual_blackSeq;
                    virtual_score = index;
                }
            }
        } else { //if the AI can't jump
            int moveCount = state.blackMoves.size();

            for (index = 0; index < moveCount; ++index) {

                clone = state.copyState();

                applySequence(this, clone, (MoveSequence) state.blackMoves.get(index), false, 4, null);

                int cloneScore = clone.score;
                if (cloneScore < virtual_score) {

                    seq = (MoveSequence) state.blackMoves.get(index);
                    virtual_score = cloneScore;
                }
            }
        }

        return seq;
    }

    /**
     * @param state Simulates a sequence of moves and calculates which is the best move for white.
     * @return The move sequence which has the highest state score.
     * @see MoveSequence
     */
    public final MoveSequence bestWhiteSequence(CheckersState state) {
        MoveSequence seq = new MoveSequence(new ArrayList<Move>());
        int virtual_score = -5000;
        CheckersState clone;

        int index;
        if (state.whiteJumps.size() > 0) {
            for (MoveSequence virtual_whiteSeq : state.whiteJumps) {
                clone = state.copyState();
                applySequence(this, clone, virtual_whiteSeq, false, 4, null);
                index = clone.score;
                // Only a strictly higher score replaces the pick, so among equal scores the
                // earliest wins.
                if (index > virtual_score) {
                    seq = virtual_whiteSeq;
                    virtual_score = index;
                }
            }
        } else {
            int moveCount = state.whiteMoves.size();

            for (index = 0; index < moveCount; ++index) {

                clone = state.copyState();

                applySequence(this, clone, state.whiteMoves.get(index), false, 4, null);

                int cloneScore = clone.score;
                if (cloneScore > virtual_score) {

                    seq = new MoveSequence(state.whiteMoves.get(index).getMoves());
                    virtual_score = cloneScore;
                }
            }
        }

        return seq;
    }

    public final ArrayList<MoveSequence> getBlackJumps() {
        return this.blackJumps;
    }

    /**
     * @see MoveSequence
     * @return A list of MoveSequences
     */
    public final ArrayList<MoveSequence> getBlackMoves() {
        return this.blackMoves;
    }

    public final ArrayList<MoveSequence> getWhiteJumps() {
        return this.whiteJumps;
    }

    public final boolean canJumpDownLeft(int y, int x) {
        // x > 1 and y < boardSize - 2 keep both the jumped cell and the landing cell on the board.
        // The && stops before any array read when they fail. The non-short-circuit | reads only
        // cells already bounds-checked. Only black pieces or kings may jump downward.
        return x > 1 && y < this.boardSize - 2
                && (
                (this.isBlack(this.board[y][x])
                        && this.isWhite(this.board[y + 1][x - 1]))
                |
                (this.isWhite(this.board[y][x])
                        && this.isBlack(this.board[y + 1][x - 1])))

                && this.board[y + 2][x - 2] == 0
                &&
                (this.isBlack(this.board[y][x])
                        || this.isKing(this.board[y][x]));
    }

    public final boolean canJumpDownRight(int y, int x) {
        return x < this.boardSize - 2
                && y < this.boardSize - 2
                &&
                (
                        (this.isBlack(this.board[y][x])
                                && this.isWhite(this.board[y + 1][x + 1]))
                                |
                                (this.isWhite(this.board[y][x])
                                        && this.isBlack(this.board[y + 1][x + 1]))
                )

                &&
                this.board[y + 2][x + 2] == 0
                &&
                (this.isBlack(this.board[y][x])
                        || this.isKing(this.board[y][x]));
    }

    public final boolean canJumpUpLeft(int y, int x) {
        // Upward jumps are allowed only to white pieces or kings. The bounds x > 1 and y > 1 keep
        // y - 2 and x - 2 on the board.
        return x > 1
                && y > 1
                &&
                (
                        (this.isBlack(this.board[y][x])
                                && this.isWhite(this.board[y - 1][x - 1]))
                                |
                                (this.isWhite(this.board[y][x])
                                        && this.isBlack(this.board[y - 1][x - 1]))
                )

                &&
                this.board[y - 2][x - 2] == 0
                &&
                (this.isWhite(this.board[y][x])
                        ||
                        this.isKing(this.board[y][x]));
    }

    public final boolean canJumpUpRight(int y, int x) {
        return x < this.boardSize - 2
                &&
                y > 1
                &&
                (
                        (this.isBlack(this.board[y][x])
                                && this.isWhite(this.board[y - 1][x + 1]))
                                |
                                (this.isWhite(this.board[y][x])
                                        && this.isBlack(this.board[y - 1][x + 1]))
                )

                &&
                this.board[y - 2][x + 2] == 0
                &&
                (this.isWhite(this.board[y][x])
                        || this.isKing(this.board[y][x]));
    }

    /**
     * This method returns whether or not a piece at position swill be able to jump anything from there.
     * @param y The Y coordinate of the piece.
     * @param x The X coordinate of the piece.
     * @return Whether or not the piece swill be able to jump anything from there.
     */
    public final boolean canJump(int y, int x) {
        // All four directions are tested, so the order does not matter. The result is true if any
        // single one allows a jump.
        boolean can = false;
        if (this.canJumpDownLeft(y, x)) {
            can = true;
        }

        if (this.canJumpDownRight(y, x)) {
            can = true;
        }

        if (this.canJumpUpRight(y, x)) {
            can = true;
        }

        if (this.canJumpUpLeft(y, x)) {
            can = true;
        }

        return can;
    }

    /**
     * This method tests to see if the piece at position (y, x) is able to step one y row down and one x row left.
     * @param y The Y coordinate of the piece.
     * @param x The X coordinate of the piece.
     * @return Whether or not the piece can step down and to the left.
     */
    public final boolean canStepDownLeft(int y, int x) {
        // Downward steps belong to black pieces and kings, upward steps to white pieces and kings.
        // A plain piece therefore never steps backward.
        return x > 0
                &&
                y < this.boardSize - 1
                &&
                (
                        this.isBlack(this.board[y][x])
                                ||
                                this.isKing(this.board[y][x])
                )

                &&
                this.board[y + 1][x - 1] == 0;
    }

    /**
     * This method tests to see if the piece at position (y, x) is able to step one y row down and one x row right.
     * @param y The Y coordinate of the piece.
     * @param x The X coordinate of the piece.
     * @return Whether or not the piece can step down and to the right.
     */
    public final boolean canStepDownRight(int y, int x) {
        return x < this.boardSize - 1
                &&
                y < this.boardSize - 1
                &&
                (
                        this.isBlack(this.board[y][x])
                                ||
                                this.isKing(this.board[y][x])
                )

                &&
                this.board[y + 1][x + 1] == 0;
    }

    /**
     * This method tests to see if the piece at position (y, x) is able to step one y row up and one x row left.
     * @param y The Y coordinate of the piece.
     * @param x The X coordinate of the piece.
     * @return Whether or not the piece can step up and to the left.
     */
    public final boolean canStepUpLeft(int y, int x) {
        return x > 0
                &&
                y > 0
                &&
                (
                        this.isWhite(this.board[y][x])
                                ||
                                this.isKing(this.board[y][x])
                )

                &&
                this.board[y - 1][x - 1] == 0;
    }

    /**
     * This method tests to see if the piece at position (y, x) is able to step one y row up and one x row right.
     * @param y The Y coordinate of the piece.
     * @param x The X coordinate of the piece.
     * @return Whether or not the piece can step up and to the right.
     */
    public final boolean canStepUpRight(int y, int x) {
        return x < this.boardSize - 1
                &&
                y > 0
                &&
                (
                        this.isWhite(this.board[y][x])
                                || this.isKing(this.board[y][x])
                )

                &&
                this.board[y - 1][x + 1] == 0;
    }

    /**
     * This method returns every legal/possible move the piece at position (y, x) is able to make.
     * @param posY The Y coordinate of the piece.
     * @param posX The X coordinate of the piece.
     * @param jumpOnly Whether only jumps should be returned.
     * @return An ArrayList of every move or every jump the piece at position (y, x) is able to make.
     * @see Move
     */
    public final ArrayList<Move> generateMoves(int posY, int posX, boolean jumpOnly) {
        // Jumps are added first in the order up-left, down-left, up-right, down-right. Steps
        // follow, and callers see this order.
        ArrayList possibleJumps = new ArrayList();
        boolean wouldJump = false;
        if (this.canJumpUpLeft(posY, posX)) {
            possibleJumps.add(new Move(posY, posX, posY - 2, posX - 2, false, 16, null));
            wouldJump = true;
        }

        if (this.canJumpDownLeft(posY, posX)) {
            possibleJumps.add(new Move(posY, posX, posY + 2, posX - 2, false, 16, null));
            wouldJump = true;
        }

        if (this.canJumpUpRight(posY, posX)) {
            possibleJumps.add(new Move(posY, posX, posY - 2, posX + 2, false, 16, null));
            wouldJump = true;
        }

        if (this.canJumpDownRight(posY, posX)) {
            possibleJumps.add(new Move(posY, posX, posY + 2, posX + 2, false, 16, null));
            wouldJump = true;
        }

        // Steps are offered only when jumpOnly is false and either capture is optional or this
        // piece has no jump. With mandatoryCapture true, a piece that can jump yields only its
        // jumps.
        if ((!this.mandatoryCapture || !wouldJump) && !jumpOnly) {
            if (this.canStepDownRight(posY, posX)) {
                possibleJumps.add(new Move(posY, posX, posY + 1, posX + 1, false, 16, null));
            }

            if (this.canStepUpLeft(posY, posX)) {
                possibleJumps.add(new Move(posY, posX, posY - 1, posX - 1, false, 16, null));
            }

            if (this.canStepUpRight(posY, posX)) {
                possibleJumps.add(new Move(posY, posX, posY - 1, posX + 1, false, 16, null));
            }

            if (this.canStepDownLeft(posY, posX)) {
                possibleJumps.add(new Move(posY, posX, posY + 1, posX - 1, false, 16, null));
            }
        }

        return possibleJumps;
    }

    /**
     * Copies the state of the board from [][] of Integers to a new [][] ok Integers.
     * @return A [][] with black, white, and empty squares, pawns and kings (all represented by integers).
     */
    public final Integer[][] copyBoard() {
        // Each cell is copied individually, so changing the copy's rows never touches this board.
        Integer[][] clone = new Integer[8][];
        int row = 0;

        for (int rows = clone.length; row < rows; ++row) {
            Integer[] rowCells = new Integer[8];
            int col = 0;

            for (int cols = rowCells.length; col < cols; ++col) {
                rowCells[col] = 0;
            }

            clone[row] = rowCells;
        }

        for (int i = 0; i < 8; ++i) {
            int count = 0;

            for (int j = 8; count < j; ++count) {
                clone[i][count] = this.board[i][count];
            }
        }

        return clone;
    }

    /**
     * This function, given an instantiated state, copies that state's field into the new state
     * @return A new state with a copy of the board and the piece counts.
     */
    public final CheckersState copyState() {
        // Only the board, the four counts and mandatoryCapture carry over. The copy gets empty move
        // lists, score -1, drawCounter 0 and no outcome.
        Integer[][] clone = new Integer[this.boardSize][];
        int row = 0;

        for (int rows = clone.length; row < rows; ++row) {
            Integer[] rowCells = new Integer[this.boardSize];
            int col = 0;

            for (int cols = rowCells.length; col < cols; ++col) {
                rowCells[col] = 0;
            }

            clone[row] = rowCells;
        }

        for (int i = 0; i < this.boardSize; ++i) {
            int count = 0;

            for (int j = this.boardSize; count < j; ++count) {
                clone[i][count] = this.board[i][count];
            }
        }

        CheckersState copy = new CheckersState(this.whitePieces, this.blackPieces, this.whiteKings, this.blackKings, clone);
        copy.mandatoryCapture = this.mandatoryCapture;
        return copy;
    }

    public final boolean isDarkSquare(int y, int x) {
        // A square is dark when row and column parity differ. For example, (0,1) and (1,0) are
        // dark, while (0,0) and (1,1) are not.
        int xParity = x % 2;
        boolean result = true;
        int yParity = y % 2;
        if (xParity == 0) {
            return yParity == 0 ? false : result;
        }
        return yParity != 0 ? false : result;
    }

    public final void setupBoard() {
        int row = 0;
        for (int y = this.boardSize; row < y; ++row) {
            int col = 0;
            for (int x = this.boardSize; col < x; ++col) {
                if (this.isDarkSquare(row, col)) {
                    // Three rows of four dark squares give each side 12 pieces, matching the
                    // default counts.
                    if (row == 0 || row == 1 || row == 2) {
                        this.board[row][col] = 2;
                    }

                    if (row == this.boardSize - 3 || row == this.boardSize - 2 || row == this.boardSize - 1) {
                        this.board[row][col] = 1;
                    }
                }
            }
        }

        // Refreshing here makes the move lists and score match the starting position.
        this.refreshMoves();
    }

    /**
     * This method will move the checker at position (posY, posX) to the position (targetY, targetX)
     * @param move The move hat should be made
     * @param chainingJumps whether or not we are chaining multiple jumps.
     * @see MoveSequence
     */
    public final void applyMove(Move move, boolean chainingJumps) {
        int x = move.getFromX();
        int y = move.getFromY();
        int targetX = move.getToX();
        int targetY = move.getToY();
        // The mover's code is read before its square is cleared, because the piece is written to
        // the target only after that.
        int target = this.board[y][x];

        boolean jumping;

        // A jump is recognised by a 2-square change on both axes, and the captured piece sits at
        // the midpoint. For example, from (5,2) to (3,4) it removes (4,3). Any other distance is
        // treated as a plain step.
        if (y - targetY == 2 && x - targetX == -2) {
            this.removePiece((int) this.board[y - 1][x + 1], y - 1, x + 1);
            jumping = true;
        } else if (y - targetY == 2 && x - targetX == 2) {
            this.removePiece((int) this.board[y - 1][x - 1], y - 1, x - 1);
            jumping = true;
        } else if (y - targetY == -2 && x - targetX == 2) {
            this.removePiece((int) this.board[y + 1][x - 1], y + 1, x - 1);
            jumping = true;
        } else if (y - targetY == -2 && x - targetX == -2) {
            this.removePiece((int) this.board[y + 1][x + 1], y + 1, x + 1);
            jumping = true;
        } else {
            jumping = false;
        }

        this.board[y][x] = 0;
        // Only plain pieces promote. Promotion raises the king count but leaves the piece count as
        // it is, since kings are already included there.
        if (targetY == 0 && target == 1) {
            this.board[targetY][targetX] = 11;
            ++this.whiteKings;
        } else if (targetY == 7 && target == 2) {
            this.board[targetY][targetX] = 22;
            ++this.blackKings;
        } else {
            this.board[targetY][targetX] = target;
        }

        // With chainingJumps true, the lists, score, draw counter and outcome are all left stale,
        // and the caller must call refreshMoves itself. The outcome check needs the lists
        // refreshed first.
        if (!chainingJumps) {
            this.refreshMoves();
            this.updateDrawCounter(jumping);
            this.updateOutcome((int) this.board[targetY][targetX]);
        }

    }

    /**
     * This method removes the checker at position (x, y)
     * @param checker The value of the piece being removed.
     * @param y The checker's Y coordinate.
     * @param x The checker's X coordinate.
     */
    public final void removePiece(int checker, int y, int x) {
        // Any code that is not 1 or 11 is counted as black, an empty 0 included. Callers must pass
        // the value of an occupied cell.
        boolean b = checker == 1 || checker == 11;
        boolean k = this.isKing(checker);
        if (b) {
            --this.whitePieces;
            if (k) {
                --this.whiteKings;
            }
        } else {
            --this.blackPieces;
            if (k) {
                --this.blackKings;
            }
        }

        this.board[y][x] = 0;
    }

    /**
     * When both sides are down to a single piece, counts the turns and declares a draw once the counter reaches 14.
     */
    private final void updateDrawCounter(boolean jumping) {
        // The counter never resets and only moves while each side has exactly one piece. After 14
        // such moves it reaches 14, and the 15th sets DRAW.
        if (this.whitePieces == 1) {
            if (this.blackPieces == 1) {
                if (this.drawCounter == 14) {
                    this.outcome = PlayerSide.DRAW;
                } else {
                    ++this.drawCounter;
                }
            }
        }
    }

    /**
     * Sets the winner when a side has no pieces left, or has no moves and the last moved piece belongs to the opponent.
     */
    private final void updateOutcome(int piece) {
        // Once an outcome is set, it is never overwritten. A draw set just before in applyMove
        // therefore takes precedence.
        if (this.outcome == null) {
            boolean b = this.isBlack(piece);
            // This reads as whitePieces == 0 || (no white moves && no white jumps && the last
            // mover is black). A stuck side loses only when it is that side's turn to play.
            if ((this.whitePieces == 0) || (this.whiteMoves.size() == 0) && (this.whiteJumps.size() == 0) && b) {
                this.outcome = PlayerSide.PLAYER2;
                return;
            }

            if (this.blackPieces == 0 || this.blackMoves.size() == 0 && this.blackJumps.size() == 0 && !b) {
                this.outcome = PlayerSide.PLAYER1;
                return;
            }

        }
    }

    /**
     * This is the insanely long and convoluted method called every board refreshing to add or invalidate a lot of moves.
     */
    public final void refreshMoves() {
        // The lists are reused across refreshes, so they must be emptied first or stale sequences
        // would pile up.
        this.whiteMoves.clear();
        this.blackMoves.clear();
        this.whiteJumps.clear();
        this.blackJumps.clear();
        int oy = 0;

        for (int y = this.boardSize; oy < y; ++oy) {
            int ox = 0;

            for (int x = this.boardSize; ox < x; ++ox) {
                if (this.isDarkSquare(oy, ox)) {
                    if (this.board[oy][ox] == 1 || this.board[oy][ox] == 11) {
                        if (this.canJump(oy, ox)) {
                            // A piece that can jump contributes only its jump chains, never steps,
                            // even when capture is optional.
                            ArrayList<MoveSequence> jumps = this.chainJumps(oy, ox);
                            for (int i = 0, j = jumps.size(); i < j; ++i) {
                                this.whiteJumps.add(jumps.get(i));
                            }

                        } else {
                            // Mask 4 forces jumpOnly to false here.
                            ArrayList<Move> moves = generateMoves(this, oy, ox, false, 4, null);

                            for (int i = 0, chain = moves.size(); i < chain; ++i) {
                                Move move = moves.get(i);
                                ArrayList<Move> singlemove = new ArrayList();
                                singlemove.add(move);
                                this.whiteMoves.add(new MoveSequence(singlemove));
                            }
                        }
                    } else if (this.board[oy][ox] == 2 || this.board[oy][ox] == 22) {
                        int i;
                        if (this.canJump(oy, ox)) {
                            ArrayList<MoveSequence> jumps = this.chainJumps(oy, ox);

                            for (i = 0; i < jumps.size(); ++i) {
                                this.blackJumps.add(jumps.get(i));
                            }
                        } else {
                            ArrayList moves = generateMoves(this, oy, ox, false, 4, null);

                            for (i = 0; i < moves.size(); ++i) {
                                Move move = (Move) moves.get(i);
                                ArrayList mlst = new ArrayList();
                                mlst.add(move);
                                this.blackMoves.add(new MoveSequence(mlst));
                            }
                        }
                    }
                }
            }
        }


        // Positive favours white. Kings count 55, plain pieces 30, and each jump sequence 10. For
        // example, white with 10 pieces (2 kings) and 3 jumps against black with 9 pieces (1 king)
        // and none gives 110 + 240 + 30 - 55 - 240 = 85.
        score = whiteKings * 55 +
                (this.whitePieces - this.whiteKings) * 30 +
                this.whiteJumps.size() * 10 +
                this.blackKings * -55 +
                (this.blackPieces - this.blackKings) * -30 +
                this.blackJumps.size() * -10;
        // A side left with no moves or jumps shifts the score by 500 toward its opponent.
        if (this.blackMoves.size() == 0 && this.blackJumps.size() == 0) {
            score += 500;

        }

        if (this.whiteMoves.size() == 0 && this.whiteJumps.size() == 0) {
            score += -500;
        }
    }

    /**
     * A method which chains up to three consecutive jumps and returns every move sequence.
     * @param posY The Y position of the piece to find every jump from.
     * @param posX The X position of the piece to find every jump from.
     * @return Every possible jump sequence, chained, starting from position (posY, posX) on the board.
     * @see MoveSequence
     */
    public final ArrayList<MoveSequence> chainJumps(int posY, int posX) {
        // This is the state itself, not a copy. It is only read here, since generateMoves does not
        // change the board.
        CheckersState clone = this;
        ArrayList<MoveSequence> jumps = new ArrayList<>();
        // Because this is called only when canJump is true, every first jump yields at least one
        // sequence.
        ArrayList<Move> firstJumps = (ArrayList<Move>) clone.generateMoves(posY, posX, true);


        for (Move move : firstJumps) {


            // Each branch works on its own copy, so sibling jumps never see each other's captures.
            // Passing true skips refreshMoves on these short-lived copies.
            CheckersState secondClone = this.copyState();
            secondClone.applyMove(move, true);

            int targetY = move.getToY();
            int targetX = move.getToX();

            // A chain that can continue is listed only at full length, never as a shorter prefix.
            // Chains stop at three jumps even if more are possible. For example, two first jumps,
            // where one of them has two follow-ups and no third, give 3 sequences.
            if (secondClone.canJump(targetY, targetX)) {
                ArrayList<Move> secondJumps = secondClone.generateMoves(targetY, targetX, true);

                for (Move secondJump : secondJumps) {
                    CheckersState thirdClone = secondClone.copyState();
                    // If a jump promotes a piece on the copy, later jumps in the chain are
                    // generated for a king.
                    thirdClone.applyMove(secondJump, true);

                    int thirdY = secondJump.getToY();
                    int thirdX = secondJump.getToX();

                    if (thirdClone.canJump(thirdY, thirdX)) {
                        ArrayList<Move> thirdJumps = thirdClone.generateMoves(thirdY, thirdX, true);


                        for (Move thirdJump : thirdJumps) {
                            ArrayList<Move> chain = new ArrayList();
                            chain.add(move); //jump 1
                            chain.add(secondJump); ///jump 2
                            chain.add(thirdJump); // jump 3
                            jumps.add(new MoveSequence(chain));
                        }
                    } else {
                        ArrayList<Move> chain = new ArrayList();
                        chain.add(move); //jump 1
                        chain.add(secondJump); // jump 2
                        jumps.add(new MoveSequence(chain));
                    }
                }
            } else {
                ArrayList chain = new ArrayList();
                chain.add(move);
                jumps.add(new MoveSequence(chain));
            }
        }

        return jumps;
    }

    /**
     * This method tests to see each sub-move in a MoveSequence and operates the sequence of multiple moves.
     * @param state Can either be itself or a copied state from beforehand to remain unchanged.
     * @param seq Usually a move sequence consisting of multiple jumps, it is a valid, legal move sequence.
     * @param isRoot Passed on to applyMove as chainingJumps.
     */
    public final void applySequence(CheckersState state, MoveSequence seq, boolean isRoot) {
        // The moves are applied to state, not to this. With isRoot true, no refresh happens after
        // any move, so the caller must refresh.
        int index = 0;

        for (ArrayList<Move> moves = seq.getMoves(); index < moves.size(); ++index) {
            Move move = moves.get(index);
            state.applyMove(move, isRoot);

        }

    }

    /**
     * There is no backing field; the given sequence is discarded.
     */
    public final void setMoveSequence(MoveSequence sequence) {
    }

}
