/*
 * Runs a chess game on Android between a human, who moves first, and a computer opponent. A tap
 * handler and selectCell pick one of the human's pieces and show its moves. performMove updates
 * gameState and slides an overlay image from square to square, and the animation's end calls
 * onMoveFinished, which redraws the board, switches sides and, on the computer's turn, schedules
 * computeCpuMove. computeCpuMove converts the board for the MoveGenerator search and feeds its
 * result back into performMove. Before each human move, a copy of the state is pushed onto
 * stateHistory, and the bottom bar's turn-end action restores the newest copy.
 */
package com.dorvolio.online.boardgames.Chess;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.Chess.model.MoveGenerator;
import com.dorvolio.online.boardgames.Chess.model.MoveRecord;
import com.dorvolio.online.boardgames.Chess.model.PieceBoard;
import com.dorvolio.online.boardgames.Chess.model.Piece;
import com.dorvolio.online.boardgames.Chess.model.Square;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.BoardSpot;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online3d.classic.R;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Builds on ActivityGame, whose helpers draw the cells (getBoardImage, getBackgroundImage,
 * getCellSize) and hold the turn timer that gates input.
 */
public final class ChessCPU extends ActivityGame {

    /**
     * The live game. applyState, setGameState and the history restore replace it with another
     * instance rather than copying into it.
     */
    public ChessGameState gameState;
    /**
     * True while the computer's move is searched and animated, so performMove skips the history
     * snapshot for that move.
     */
    private boolean isCpuTurn = false;
    /**
     * The square the human last tapped on one of their own pieces. The tap handler matches
     * destinations only while this is non-null.
     */
    private BoardSpot selectedField;
    /**
     * The move played most recently. Its two squares get an orange background on the human's turn,
     * and the next performMove clears it.
     */
    private Move selectedMove;
    /**
     * Moves that start on the selected square. Their destination cells show indicator images until
     * clearHighlights runs.
     */
    private ArrayList<Move> highlightedMoves = new ArrayList();
    /**
     * Snapshots taken before human moves, newest at index 0.
     */
    private ArrayList<ChessGameState> stateHistory = new ArrayList();
    /**
     * Loaded in onCreate and written into a king's cell image to remove the check marker.
     */
    private int transparentColor;
    private int emptyCellRes;
    /**
     * Created on first use by findCachedViewById. It maps view ids to views.
     */
    private HashMap viewCache;

    /**
     * Searches a move for the side the engine calls colour 0 and plays it through performMove, the
     * same path a human move takes.
     */
    private final void computeCpuMove() {
        PieceBoard board = new PieceBoard();
        // buildPieceGrid transposes the board into [x][y] order for the engine.
        board.setPieces(buildPieceGrid());
        // The moved flags are set on board before the search.
        if (this.gameState.hasKingMoved()) {
            board.setKingMoved(0, true);
        }
        if (this.gameState.hasRookMoved()) {
            board.setRookMoved(0, true);
        }
        // Search depth is the difficulty plus 3 at difficulty 2, plus 2 otherwise: difficulty 0
        // gives 2, 1 gives 3 and 2 gives 5.
        MoveRecord record = new MoveGenerator(0, 2).findBestMove(board, getDifficulty() + (getDifficulty() == 2 ? 3 : 2));
        Integer promotion = null;
        Square startSquare = record.getStartPosition();
        Square destSquare = record.getDestPosition();
        // Square y is the row and x the column, which turns the engine's transposed coordinates
        // back into the game's [row][column] order.
        Move move = new Move(startSquare.getY(), startSquare.getX(), destSquare.getY(), destSquare.getX(), false, 16, null);
        // Falls back to the first valid opponent move when the engine's move is not allowed.
        if (!this.gameState.containsMove(move)) {
            Iterator<Move> moves = this.gameState.getOpponentMoves().iterator();
            while (true) {
                // When no opponent move is valid, the loop ends by throwing
                // NoSuchElementException.
                if (!moves.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                Move candidate = moves.next();
                if (candidate.isValid()) {
                    move = candidate;
                    break;
                }
            }
        }
        // The computer's pawn (id 2) reaching row 7 is promoted to 23, which pieceValue maps to 1.
        if (move.getToY() == 7 && this.gameState.getBoard()[move.getFromY()][move.getFromX()].intValue() == 2) {
            promotion = 23;
        }
        performMove(move, promotion);
    }

    /**
     * gameState is created before the grids because the cell skin provider reads
     * gameState.isDarkCell to choose each cell's background.
     */
    private final void setupBoard() {
        this.gameState = new ChessGameState();
        findCachedViewById(ViewIds.view_capture).setVisibility(View.VISIBLE);
        ((ChessCaptureView) findCachedViewById(ViewIds.view_capture)).setSkinType(getChessPieces());
        Function2<Integer, Integer, Integer> cellSkinProvider = createCellSkinProvider();
        Integer cellPadding = 6;
        // This grid is given the cell skins but no click handler.
        createGrid((LinearLayout) findCachedViewById(ViewIds.ll_background), 8, 8, null, cellSkinProvider, null, null, cellPadding, null, true, false);
        createAlphabetGrid((LinearLayout) findCachedViewById(ViewIds.ll_mid), null, 3, true);
        // The 8 by 8 grid in ll_rows takes the taps, through buildCellClickHandler.
        createGrid((LinearLayout) findCachedViewById(ViewIds.ll_rows), 8, 8, buildCellClickHandler(), null, null, null, cellPadding, null, true, false);
    }

    /**
     * Drops the selection: it removes the selected square's background and every move indicator.
     */
    private final void clearSelection() {
        BoardSpot boardSpot = this.selectedField;
        if (boardSpot != null) {
            ImageView spotView = boardSpot.getSpotView();
            if (spotView != null) {
                spotView.setBackground(null);
            }
        }
        this.selectedField = null;
        clearHighlights();
    }

    /**
     * Blanks each highlighted destination image and then empties the list, so the indicators and
     * the list stay in step.
     */
    private final void clearHighlights() {
        if (this.highlightedMoves.size() > 0) {
            for (Move move : this.highlightedMoves) {
                getBoardImage(move.getToY(), move.getToX()).setImageResource(android.R.color.transparent);
            }
        }
        this.highlightedMoves.clear();
    }

    /**
     * Sets up the top bar for a computer opponent and connects the bottom bar's buttons.
     */
    private final void setupBottomField() {
        ((TopField) findCachedViewById(ViewIds.topfield)).setupComputerOpponent();
        BottomField.setButtonActions$default((BottomField) findCachedViewById(ViewIds.bottomfield), createPlayerSideAction(), null, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // When the settings dialog closes, the callback redraws the board and sets the
                // capture view's skin, so a new piece skin takes effect without changing the game.
                ChessCPU.this.openSettingsDialog(true, true, true, false, true, false, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ChessCPU.applyStateFrom(ChessCPU.this, ChessCPU.this.getGameState());
                        ((ChessCaptureView) ChessCPU.this.findCachedViewById(ViewIds.view_capture)).setSkinType(ChessCPU.this.getChessPieces());
                        return Unit.INSTANCE;
                    }
                }).invoke();
                return Unit.INSTANCE;
            }
        }, createTurnEndAction(), null, null, null, null, 486, null);
    }

    /**
     * Draws indicators only when the show-possible-moves setting is on. Valid destinations get
     * ic_indicator_valid and the others get ic_indicator.
     */
    private final void updateHighlights() {
        ImageView view;
        int indicator;
        if (isShowPossibleMoves() && this.highlightedMoves.size() > 0) {
            for (Move move : this.highlightedMoves) {
                if (move.isValid()) {
                    view = getBoardImage(move.getToY(), move.getToX());
                    indicator = R.drawable.ic_indicator_valid;
                } else {
                    view = getBoardImage(move.getToY(), move.getToX());
                    indicator = R.drawable.ic_indicator;
                }
                view.setImageResource(indicator);
            }
        }
    }

    /**
     * Builds the bottom bar's turn-end button. It restores the newest snapshot.
     */
    private final Function0<Unit> createTurnEndAction() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Acts only while the timer runs (the human's turn), the game is live and a
                // snapshot exists. Snapshots are taken only before human moves, so restoring index
                // 0 reverts both the human's last move and the computer's reply.
                if (ChessCPU.this.getTimerRunning() && !ChessCPU.this.getGameEnded() && ChessCPU.this.getStateHistory().size() > 0) {
                    Move selectedMove = ChessCPU.this.getSelectedMove();
                    if (selectedMove != null) {
                        ChessCPU.this.getBoardImage(selectedMove.getFromY(), selectedMove.getFromX()).setBackground(null);
                        ChessCPU.this.getBoardImage(selectedMove.getToY(), selectedMove.getToX()).setBackground(null);
                        ChessCPU.this.setSelectedMove(null);
                    }
                    ChessCPU.resetSelection(ChessCPU.this);
                    ChessCPU.this.getHighlightedMoves().clear();
                    ChessCPU.applyStateFrom(ChessCPU.this, ChessCPU.this.getStateHistory().get(0));
                    ChessCPU.this.setGameState(ChessCPU.this.getStateHistory().get(0));
                    // Removing the snapshot once it is applied lets repeated presses step further
                    // back.
                    ChessCPU.this.getStateHistory().remove(0);
                    // The restored position is always the human's turn, because it was saved just
                    // before a human move.
                    ChessCPU.this.setFirstPlayerSide(true);
                    ChessCPU.this.getGameState().refresh();
                    // Check markers are redrawn from the restored state, so no marker from the
                    // discarded moves is left behind.
                    ChessCPU.this.updateCheckMarkers();
                    ((ChessCaptureView) ChessCPU.this.findCachedViewById(ViewIds.view_capture)).updateCaptures(ChessCPU.this.getGameState());
                }
                return Unit.INSTANCE;
            }
        };
    }

    /**
     * The static helpers from here down let the anonymous callbacks reach this activity's private
     * methods.
     */
    public static final void startCpuTurn(ChessCPU chessCPU) {
        chessCPU.computeCpuMove();
    }

    public static final void selectCellAt(ChessCPU chessCPU, int row, int col) {
        chessCPU.selectCell(row, col);
    }

    public static final void applyStateFrom(ChessCPU chessCPU, ChessGameState chessGameState) {
        chessCPU.applyState(chessGameState);
    }

    public static final void makeMove(ChessCPU chessCPU, Move move, Integer promotion) {
        chessCPU.performMove(move, promotion);
    }

    // Bit 2 of the mask selects the default of no promotion piece.
    static void makeMoveWithDefaults(ChessCPU chessCPU, Move move, Integer promotion, int mask, Object marker) {
        // The click handler passes mask 2, so a move played this way carries no promotion piece.
        chessCPU.performMove(move, (mask & 2) != 0 ? null : promotion);
    }

    public static final void finishMove(ChessCPU chessCPU, boolean isPromotion) {
        chessCPU.onMoveFinished(isPromotion);
    }

    /**
     * Runs for both human and computer moves. It updates gameState at once and leaves the redraw
     * and the turn switch to onMoveFinished, which runs when the slide animation ends.
     */
    private final void performMove(Move move, Integer promotion) {
        // Clearing the selection means a later tap has to pick a piece again.
        this.selectedField = null;
        Move previous = this.selectedMove;
        if (previous != null) {
            getBoardImage(previous.getFromY(), previous.getFromX()).setBackground(null);
            getBoardImage(previous.getToY(), previous.getToX()).setBackground(null);
        }
        this.selectedMove = move;
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        int toY = move.getToY();
        int toX = move.getToX();
        // The piece id and drawable are read before applyMove, which empties the origin square.
        int pieceId = this.gameState.getBoard()[fromY][fromX].intValue();
        clearHighlights();
        // Blanks the origin cell so only the sliding overlay shows the piece during the animation.
        getBackgroundImage(fromY, fromX).setImageResource(this.emptyCellRes);
        getBoardImage(fromY, fromX).setBackground(null);
        int pieceRes = this.gameState.getPieceDrawable(this.gameState.getBoard()[fromY][fromX], getChessPieces());
        // Only human moves are snapshotted. The copy matters because gameState is changed in place
        // by the next lines.
        if (!isCpuTurn) {
            this.stateHistory.add(0, this.gameState.copy());
        }
        this.gameState.registerMove(move);
        // Clears the check marker of the king that was in check before this move. updateCheckMarkers
        // redraws markers once the move finishes.
        if (this.gameState.isWhiteInCheck()) {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(true);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.transparentColor);
        } else if (this.gameState.isBlackInCheck()) {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(false);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.transparentColor);
        }
        this.gameState.applyMove(move, promotion);
        boolean promoted = false;
        // Marks a piece with id 1 or 2 reaching row 0 or 7. The flag only picks the sound in
        // onMoveFinished.
        if ((toY == 7 || toY == 0) && isPromotionPiece(pieceId)) {
            promoted = true;
        }
        final boolean isPromotion = promoted;
        findCachedViewById(ViewIds.img_animation).setVisibility(View.VISIBLE);
        ((ImageView) findCachedViewById(ViewIds.img_animation)).setImageResource(pieceRes);
        findCachedViewById(ViewIds.img_animation).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Stopping the timer makes the tap handler ignore input while the animation runs.
        setTimerRunning(false);
        // The overlay starts on the origin cell. With a cell size of 100, origin row 6, column 3,
        // and ll_background at y 200, it starts at x 300, y 800.
        float startX = ((float) getCellSize()) * ((float) fromX);
        float startY = findCachedViewById(ViewIds.ll_background).getY() + ((float) getCellSize()) * ((float) fromY);
        findCachedViewById(ViewIds.img_animation).setX(startX);
        findCachedViewById(ViewIds.img_animation).setY(startY);
        // The deltas are relative to that start: moving from row 6 to row 4 gives a y delta of 100
        // × (4 − 6) = −200.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) (getCellSize() * (toX - fromX)), 0.0f, (float) (getCellSize() * (toY - fromY)));
        translateAnimation.setDuration(900);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ChessCPU.finishMove(ChessCPU.this, isPromotion);
            }
        });
        ((ImageView) findCachedViewById(ViewIds.img_animation)).startAnimation(translateAnimation);
    }

    public static final void resetSelection(ChessCPU chessCPU) {
        chessCPU.clearSelection();
    }

    /**
     * Adopts the given state and redraws every background cell from it with the current piece
     * skin. Indicator and marker images on the cells in front are left alone.
     */
    private final void applyState(ChessGameState chessGameState) {
        this.gameState = chessGameState;
        for (int row = 0; row < getBoardSize(); row++) {
            for (int col = 0; col < getBoardSize(); col++) {
                getBackgroundImage(row, col).setImageResource(this.gameState.getPieceDrawable(chessGameState.getBoard()[row][col], getChessPieces()));
            }
        }
    }

    /**
     * Collects the moves that start at (row, col) from the list belonging to the piece's owner. A
     * square with neither side's piece collects none.
     */
    private final void selectCell(int row, int col) {
        clearHighlights();
        // The board is indexed [row][column].
        int pieceId = this.gameState.getBoard()[row][col];
        if (this.gameState.isPlayerPiece(pieceId)) {
            ArrayList<Move> matchingMoves = new ArrayList<>();
            for (Move move : this.gameState.getPlayerMoves()) {
                if (move.getFromY() == row && move.getFromX() == col) {
                    matchingMoves.add(move);
                }
            }
            for (Move move : matchingMoves) {
                this.highlightedMoves.add(move);
            }
        } else if (this.gameState.isOpponentPiece(pieceId)) {
            ArrayList<Move> matchingMoves = new ArrayList<>();
            for (Move move : this.gameState.getOpponentMoves()) {
                if (move.getFromY() == row && move.getFromX() == col) {
                    matchingMoves.add(move);
                }
            }
            for (Move move : matchingMoves) {
                this.highlightedMoves.add(move);
            }
        }
        // The square is selected even when it has no moves, so a tap on it still gets feedback.
        this.selectedField = new BoardSpot(row, col, getBoardImage(row, col), false, false);
        // The square turns green when at least one of its moves is valid, and red when none are
        // valid or it has no moves.
        if (this.highlightedMoves.size() > 0) {
            boolean hasValidMove = false;
            for (Move move : this.highlightedMoves) {
                if (move.isValid()) {
                    hasValidMove = true;
                    break;
                }
            }
            if (hasValidMove) {
                AppUtilsKt.setRoundedBackground$default(getBoardImage(row, col), 6, R.color.green, 0, null, 12, null);
            } else {
                AppUtilsKt.setRoundedBackground$default(getBoardImage(row, col), 6, R.color.red, 0, null, 12, null);
            }
        } else {
            AppUtilsKt.setRoundedBackground$default(getBoardImage(row, col), 6, R.color.red, 0, null, 12, null);
        }
        updateHighlights();
    }

    /**
     * Ends an animated move. It hides the overlay and redraws the board from gameState, which now
     * shows the piece on its destination.
     */
    private final void onMoveFinished(boolean isPromotion) {
        findCachedViewById(ViewIds.img_animation).setVisibility(View.GONE);
        findCachedViewById(ViewIds.img_animation).setLayerType(View.LAYER_TYPE_NONE, null);
        playSound(isPromotion ? "king" : "move");
        ((ChessCaptureView) findCachedViewById(ViewIds.view_capture)).updateCaptures(this.gameState);
        applyState(this.gameState);
        // The turn passes before the winner check, so a game that ends here is left on the side
        // that would move next.
        setFirstPlayerSide(!isFirstPlayerSide());
        PlayerSide winner = this.gameState.getWinner();
        if (winner != null) {
            gameEndedCPU(winner, null);
            return;
        }
        ((TopField) findCachedViewById(ViewIds.topfield)).setTurn(isFirstPlayerSide());
        updateCheckMarkers();
        // On the human's turn, the last move is outlined in orange when that setting is on, and
        // the timer restarts so taps are accepted.
        if (isFirstPlayerSide()) {
            Move move = this.selectedMove;
            if (move != null && isShowLastMove()) {
                AppUtilsKt.setRoundedBackground$default(getBoardImage(move.getFromY(), move.getFromX()), 6, R.color.orange, 0, null, 12, null);
                AppUtilsKt.setRoundedBackground$default(getBoardImage(move.getToY(), move.getToX()), 6, R.color.orange, 0, null, 12, null);
            }
            setTimerRunning(true);
            this.isCpuTurn = false;
            return;
        }
        // On the computer's turn, the timer stays off so taps are ignored, and isCpuTurn keeps the
        // next performMove from taking a snapshot.
        setTimerRunning(false);
        this.isCpuTurn = true;
        // The handler posts to the thread that created it, here the UI thread. The search
        // therefore runs there, 100 ms after this move ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChessCPU.startCpuTurn(ChessCPU.this);
            }
        }, 100);
    }

    /**
     * Sets each king's cell image to king_checked when that king is in check, and to
     * transparentColor when it is not, so a marker from an earlier check is removed.
     */
    public final void updateCheckMarkers() {
        if (this.gameState.isWhiteInCheck()) {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(true);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(R.drawable.king_checked);
        } else {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(true);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.transparentColor);
        }
        if (this.gameState.isBlackInCheck()) {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(false);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(R.drawable.king_checked);
        } else {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(false);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.transparentColor);
        }
    }

    public final BoardSpot getSelectedField() {
        return this.selectedField;
    }

    public final ChessGameState getGameState() {
        return this.gameState;
    }

    public final Move getSelectedMove() {
        return this.selectedMove;
    }

    public final ArrayList<Move> getHighlightedMoves() {
        return this.highlightedMoves;
    }

    public final Function2<Integer, Integer, Integer> createCellSkinProvider() {
        return new Function2<Integer, Integer, Integer>() {
            // Dark cells get the transparent drawable and light cells the white one.
            public final int cellBackground(int row, int col) {
                return ChessCPU.this.getGameState().isDarkCell(row, col) ? R.drawable.background_cell_checkers_transparent : R.drawable.background_cell_checkers_white;
            }

            @Override
            public Integer invoke(Integer row, Integer column) {
                return cellBackground(row, column);
            }
        };
    }

    public final ArrayList<ChessGameState> getStateHistory() {
        return this.stateHistory;
    }

    /**
     * Transposes the board. gameState's [row][column] becomes [x][y] here, so board[6][3] lands at
     * pieces[3][6].
     */
    public final Piece[][] buildPieceGrid() {
        Piece[][] pieces = new Piece[8][8];
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Colour 1 goes to ids whose decimal text starts with "1", and colour 0 to the
                // rest. Ids 1 and 2 get value 5.
                int pieceId = this.gameState.getBoard()[y][x];
                if (pieceId != 0) {
                    if (pieceId == 1) {
                        pieces[x][y] = new Piece(1, 5);
                    } else if (pieceId == 2) {
                        pieces[x][y] = new Piece(0, 5);
                    } else {
                        // For example, id 12 gives Piece(1, 4) and id 22 gives Piece(0, 4).
                        boolean isWhite = StringsKt.startsWith(String.valueOf(pieceId), "1", false);
                        int pieceValue = pieceValue(pieceId);
                        if (isWhite) {
                            pieces[x][y] = new Piece(1, pieceValue);
                        } else {
                            pieces[x][y] = new Piece(0, pieceValue);
                        }
                    }
                }
            }
        }
        return pieces;
    }

    /**
     * Handles a tap on the human's turn. A tap on a highlighted destination plays that move. A tap
     * on another of the human's own pieces moves the selection to it.
     */
    public final Function2<Integer, Integer, Unit> buildCellClickHandler() {
        return new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer row, Integer column) {
                onCellClicked(row, column);
                return Unit.INSTANCE;
            }

            public final void onCellClicked(int row, int col) {
                // Taps act only while the timer runs, the game is live and it is the first
                // player's turn. Any other tap just clears the selection.
                if (ChessCPU.this.getTimerRunning() && !ChessCPU.this.getGameEnded() && ChessCPU.this.isFirstPlayerSide()) {
                    Move captureMove = null;
                    boolean found = false;
                    BoardSpot selectedField = ChessCPU.this.getSelectedField();
                    if (selectedField != null) {
                        // The first highlighted move whose destination matches the tap is taken.
                        for (Move move : ChessCPU.this.getHighlightedMoves()) {
                            if (row == move.getToY() && col == move.getToX()) {
                                captureMove = move;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        final Move chosenMove = captureMove;
                        // A matching move that is not valid does nothing, and the selection stays.
                        if (chosenMove.isValid()) {
                            if (chosenMove.getToY() == 0) {
                                Integer[][] board = ChessCPU.this.getGameState().getBoard();
                                // A piece with id 1 or 2 reaching row 0 opens the promotion
                                // dialog, and the chosen piece goes into the move.
                                if (ChessCPU.this.isPromotionPiece(board[chosenMove.getFromY()][chosenMove.getFromX()])) {
                                    ChessCPU.this.showPromotionDialog(chosenMove.getToY() == 0, new Function1<Integer, Unit>() {
                                        @Override
                                        public Unit invoke(Integer piece) {
                                            onPieceChosen(piece.intValue());
                                            return Unit.INSTANCE;
                                        }

                                        public final void onPieceChosen(int piece) {
                                            ChessCPU.makeMove(ChessCPU.this, chosenMove, piece);
                                        }
                                    }, ChessCPU.this.getChessPieces());
                                    return;
                                }
                            }
                            ChessCPU.makeMoveWithDefaults(ChessCPU.this, chosenMove, null, 2, null);
                        }
                    } else {
                        // When no destination matches, a tap on an empty or opponent square
                        // changes nothing.
                        int pieceId = ChessCPU.this.getGameState().getBoard()[row][col];
                        if (ChessCPU.this.getGameState().isPlayerPiece(pieceId) && ChessCPU.this.isFirstPlayerSide()) {
                            BoardSpot selectedField2 = ChessCPU.this.getSelectedField();
                            if (selectedField2 != null) {
                                ImageView spotView = selectedField2.getSpotView();
                                if (spotView != null) {
                                    spotView.setBackground(null);
                                }
                            }
                            ChessCPU.selectCellAt(ChessCPU.this, row, col);
                        }
                    }
                } else {
                    ChessCPU.resetSelection(ChessCPU.this);
                }
            }
        };
    }

    public final void setGameState(ChessGameState chessGameState) {
        this.gameState = chessGameState;
    }

    public final void setSelectedMove(Move move) {
        this.selectedMove = move;
    }

    /**
     * Lookups are cached per id. A null result is also stored, but because the cache is checked
     * for null, that id is looked up again next time.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Ids 10–14 and 20–24 map to engine values 2, 3, 4, 1 and 0 in order. Id 13 gets 1 because its
     * break falls through to the final return. Any other id, including 1 and 2, gives 5.
     */
    public final int pieceValue(int pieceId) {
        switch (pieceId) {
            case 10:
                return 2;
            case 11:
                return 3;
            case 12:
                return 4;
            case 13:
                break;
            case 14:
                return 0;
            default:
                switch (pieceId) {
                    case 20:
                        return 2;
                    case 21:
                        return 3;
                    case 22:
                        return 4;
                    case 23:
                        return 1;
                    case 24:
                        return 0;
                    default:
                        return 5;
                }
        }
        return 1;
    }

    /**
     * Ids 1 and 2 are the pieces that can be promoted, one for each side.
     */
    public final boolean isPromotionPiece(int pieceId) {
        return pieceId == 1 || pieceId == 2;
    }

    @Override
    public void onBackPressed() {
        // The back key runs the same action as the bottom bar's player-side button.
        createPlayerSideAction().invoke();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Setup runs only when finishIfRestored returns true.
        if (finishIfRestored(bundle)) {
            Handler handler = new Handler();
            final Runnable startSound = new Runnable() {
                @Override
                public final void run() {
                    ChessCPU.this.playSound("start");
                }
            };
            // The start sound plays 400 ms after creation.
            handler.postDelayed(startSound, 400);
            ContextCompat.getColor(this, R.color.beige);
            ContextCompat.getColor(this, R.color.greenOpacity);
            ContextCompat.getColor(this, R.color.greenOpacity);
            this.transparentColor = ContextCompat.getColor(this, R.color.transparent);
            setupBoard();
            setupBottomField();
            // The opening position is set after setupBoard, which creates gameState. applyState
            // then draws it.
            this.gameState.setupInitialPosition();
            applyState(this.gameState);
        }
    }
}
