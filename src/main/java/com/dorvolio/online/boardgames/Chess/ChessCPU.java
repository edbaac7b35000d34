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

public final class ChessCPU extends ActivityGame {

    public ChessGameState gameState;
    private boolean isCpuTurn = false;
    private BoardSpot selectedField;
    private Move selectedMove;
    private ArrayList<Move> highlightedMoves = new ArrayList();
    private ArrayList<ChessGameState> stateHistory = new ArrayList();
    private int transparentColor;
    private int emptyCellRes;
    private HashMap viewCache5;

    private final void computeCpuMove() {
        PieceBoard board2 = new PieceBoard();
        board2.setPieces(buildPieceGrid());
        // The moved flags are set on board2 before the search.
        if (this.gameState.hasKingMoved()) {
            board2.setKingMoved(0, true);
        }
        if (this.gameState.hasRookMoved()) {
            board2.setRookMoved(0, true);
        }
        // The value passed to findBestMove grows with difficulty: 0 gives 2, 1 gives 3, and 2
        // jumps to 5, because difficulty 2 adds 3 instead of 2.
        MoveRecord record = new MoveGenerator(0, 2).findBestMove(board2, getDifficulty() + (getDifficulty() == 2 ? 3 : 2));
        Integer promotion = null;
        Square startSquare = record.getStartPosition();
        int startX = startSquare.getX();
        Square startSquare2 = record.getStartPosition();
        int startY = startSquare2.getY();
        Square destSquare = record.getDestPosition();
        int destX = destSquare.getX();
        Square destSquare2 = record.getDestPosition();
        Move move = new Move(startY, startX, destSquare2.getY(), destX, false, 16, null);
        // Falls back to the first valid opponent move when the engine's move is not allowed.
        if (!this.gameState.containsMove(move)) {
            // If no opponent move is valid either, this loop throws NoSuchElementException, so the
            // CPU turn needs at least one valid move.
            Iterator it2 = this.gameState.getOpponentMoves().iterator();
            while (true) {
                if (!it2.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                Object candidate = it2.next();
                if (((Move) candidate).isValid()) {
                    move = (Move) candidate;
                    break;
                }
            }
        }
        // The CPU never gets a promotion dialog. When id 2 reaches row 7 it always promotes with
        // id 23, and pieceValue maps 23 to 1.
        if (move.getToY() == 7 && this.gameState.getBoard()[move.getFromY()][move.getFromX()].intValue() == 2) {
            promotion = 23;
        }
        performMove(move, promotion);
    }

    private final void setupBoard() {
        this.gameState = new ChessGameState();
        ChessCaptureView chessCaptureView = (ChessCaptureView) nullIfZero(ViewIds.view_capture);
        chessCaptureView.setVisibility(0);
        ((ChessCaptureView) nullIfZero(ViewIds.view_capture)).setSkinType(removeMyListener());
        LinearLayout linearLayout = (LinearLayout) nullIfZero(ViewIds.ll_background);
        Function2<Integer, Integer, Integer> cellSkinProvider = createCellSkinProvider();
        Integer cellPadding = 6;
        // Background grid of 8x8 cells, coloured by createCellSkinProvider. The clickable piece
        // grid is a second 8x8 grid in ll_rows below.
        createGrid(linearLayout, 8, 8, null, cellSkinProvider, null, null, cellPadding, null, true, false);
        LinearLayout linearLayout2 = (LinearLayout) nullIfZero(ViewIds.ll_mid);
        createAlphabetGrid(linearLayout2, null, Integer.valueOf(3), true);
        LinearLayout linearLayout3 = (LinearLayout) nullIfZero(ViewIds.ll_rows);
        createGrid(linearLayout3, 8, 8, buildCellClickHandler(), null, null, null, cellPadding, null, true, false);
    }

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

    private final void clearHighlights() {
        // Target overlays must be reset before the list is cleared, or their indicator images
        // would stay on screen.
        if (this.highlightedMoves.size() > 0) {
            Iterator it2 = this.highlightedMoves.iterator();
            while (it2.hasNext()) {
                Move move = (Move) it2.next();
                getBoardImage(move.getToY(), move.getToX()).setImageResource(android.R.color.transparent);
            }
        }
        this.highlightedMoves.clear();
    }

    private final void setupBottomField() {
        ((TopField) nullIfZero(ViewIds.topfield)).setupComputerOpponent();
        BottomField.setButtonActions$default((BottomField) nullIfZero(ViewIds.bottomfield), createPlayerSideAction(), null, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ChessCPU.this.openSettingsDialog(true, true, true, false, true, false, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ChessCPU chessCPU = ChessCPU.this;
                        // Reapplies the current state so piece drawables pick up a skin changed in
                        // the settings dialog.
                        ChessCPU.applyStateFrom(chessCPU, chessCPU.getGameState());
                        ((ChessCaptureView) ChessCPU.this.nullIfZero(ViewIds.view_capture)).setSkinType(ChessCPU.this.removeMyListener());
                        return Unit.INSTANCE;
                    }
                }).invoke();
                return Unit.INSTANCE;
            }
        }, createTurnEndAction(), null, null, null, null, 486, null);
    }

    private final void updateHighlights() {
        ImageView view;
        int i;
        // Indicators are drawn only when the setting is on. clearHighlights still resets their
        // views either way.
        if (isShowPossibleMoves() && this.highlightedMoves.size() > 0) {
            Iterator it2 = this.highlightedMoves.iterator();
            while (it2.hasNext()) {
                Move move = (Move) it2.next();
                if (move.isValid()) {
                    view = getBoardImage(move.getToY(), move.getToX());
                    i = R.drawable.ic_indicator_valid;
                } else {
                    view = getBoardImage(move.getToY(), move.getToX());
                    i = R.drawable.ic_indicator;
                }
                view.setImageResource(i);
            }
        }
    }

    private final Function0<Unit> createTurnEndAction() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Undo runs only outside an active game-over state and only when a snapshot
                // exists. Each call restores one player move.
                if (ChessCPU.this.getTimerRunning() && !ChessCPU.this.getGameEnded() && ChessCPU.this.getStateHistory().size() > 0) {
                    Move selectedMove = ChessCPU.this.getSelectedMove();
                    if (selectedMove != null) {
                        ChessCPU.this.getBoardImage(selectedMove.getFromY(), selectedMove.getFromX()).setBackground(null);
                        ChessCPU.this.getBoardImage(selectedMove.getToY(), selectedMove.getToX()).setBackground(null);
                        ChessCPU.this.setSelectedMove(null);
                    }
                    ChessCPU.resetSelection(ChessCPU.this);
                    ChessCPU.this.getHighlightedMoves().clear();
                    ChessCPU chessCPU = ChessCPU.this;
                    // Index 0 holds the newest snapshot, pushed by performMove. Restoring it also
                    // drops the CPU's reply, so the player is to move again.
                    Object obj = chessCPU.getStateHistory().get(0);
                    ChessCPU.applyStateFrom(chessCPU, (ChessGameState) obj);
                    ChessCPU chessCPU2 = ChessCPU.this;
                    Object obj2 = chessCPU2.getStateHistory().get(0);
                    chessCPU2.setGameState((ChessGameState) obj2);
                    ChessCPU.this.getStateHistory().remove(0);
                    ChessCPU.this.setFirstPlayerSide(true);
                    ChessCPU.this.getGameState().refresh();
                    ChessCPU.this.buildChatText();
                    ((ChessCaptureView) ChessCPU.this.nullIfZero(ViewIds.view_capture)).updateCaptures(ChessCPU.this.getGameState());
                }
                return Unit.INSTANCE;
            }
        };
    }

    public static final void startCpuTurn(ChessCPU chessCPU) {
        chessCPU.computeCpuMove();
    }

    public static final void selectCellAt(ChessCPU chessCPU, int i, int i2) {
        chessCPU.selectCell(i, i2);
    }

    public static final void applyStateFrom(ChessCPU chessCPU, ChessGameState chessGameState) {
        chessCPU.applyState(chessGameState);
    }

    public static final void makeMove(ChessCPU chessCPU, Move move, Integer num) {
        chessCPU.performMove(move, num);
    }

    // Bit 2 of the mask selects the default of no promotion piece.
    static void makeMoveWithDefaults(ChessCPU chessCPU, Move move, Integer num, int mask, Object marker) {
        chessCPU.performMove(move, (mask & 2) != 0 ? null : num);
    }

    public static final void finishMove(ChessCPU chessCPU, boolean z) {
        chessCPU.onMoveFinished(z);
    }

    private final void performMove(Move move, Integer num) {
        // Drops the selection first so a click arriving during the animation does not reuse the
        // old spot.
        this.selectedField = null;
        Move move3 = this.selectedMove;
        if (move3 != null) {
            getBoardImage(move3.getFromY(), move3.getFromX()).setBackground(null);
            getBoardImage(move3.getToY(), move3.getToX()).setBackground(null);
        }
        this.selectedMove = move;
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        int toY = move.getToY();
        int toX = move.getToX();
        // pieceId and pieceRes are read before the state is updated, so they describe the moving
        // piece and not whatever the board holds afterwards.
        int pieceId = this.gameState.getBoard()[fromY][fromX].intValue();
        clearHighlights();
        getBackgroundImage(fromY, fromX).setImageResource(this.emptyCellRes);
        getBoardImage(fromY, fromX).setBackground(null);
        ChessGameState chessGameState2 = this.gameState;
        int pieceRes = chessGameState2.getPieceDrawable(chessGameState2.getBoard()[fromY][fromX].intValue(), removeMyListener());
        // Snapshots are taken only before the player's moves, never the CPU's. This is what lets
        // one undo step back over a full player-and-CPU exchange.
        if (!isCpuTurn) {
            this.stateHistory.add(0, this.gameState.copy());
        }
        this.gameState.registerMove(move);
        // Clears the check marker of the king that was in check before this move. buildChatText
        // redraws markers once the move finishes.
        if (this.gameState.isWhiteInCheck()) {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(true);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.transparentColor);
        } else if (this.gameState.isBlackInCheck()) {
            Pair<Integer, Integer> kingPosition = this.gameState.getKingPosition(false);
            getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.transparentColor);
        }
        this.gameState.applyMove(move, num);
        boolean promoted = false;
        // Promotion counts on either back rank because either side may move. isPromotion only
        // picks the sound in onMoveFinished.
        if ((toY == 7 || toY == 0) && isPromotionPiece(pieceId)) {
            promoted = true;
        }
        final boolean isPromotion = promoted;
        ImageView imageView = (ImageView) nullIfZero(ViewIds.img_animation);
        imageView.setVisibility(0);
        ((ImageView) nullIfZero(ViewIds.img_animation)).setImageResource(pieceRes);
        ((ImageView) nullIfZero(ViewIds.img_animation)).setLayerType(2, null);
        // The clock stays stopped while the piece is in flight. onMoveFinished restarts it only on
        // the player's turn.
        setTimerRunning(false);
        // The sprite starts on the source cell. For example, with cellSize 100, fromX 3 and fromY
        // 6 it sits at x 300, y background + 600, then slides (toX - fromX) * 100 across and (toY
        // - fromY) * 100 down.
        float cellSize = ((float) getCellSize()) * ((float) fromX);
        LinearLayout linearLayout = (LinearLayout) nullIfZero(ViewIds.ll_background);
        float cellSize2 = linearLayout.getY() + ((float) getCellSize()) * ((float) fromY);
        ImageView imageView2 = (ImageView) nullIfZero(ViewIds.img_animation);
        imageView2.setX(cellSize);
        ImageView imageView3 = (ImageView) nullIfZero(ViewIds.img_animation);
        imageView3.setY(cellSize2);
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
                // All follow-up work (redraw, side switch, winner check, CPU turn) waits for the
                // animation to end.
                ChessCPU.finishMove(ChessCPU.this, isPromotion);
            }
        });
        ((ImageView) nullIfZero(ViewIds.img_animation)).startAnimation(translateAnimation);
    }

    public static final void resetSelection(ChessCPU chessCPU) {
        chessCPU.clearSelection();
    }

    private final void applyState(ChessGameState chessGameState) {
        // gameState is assigned first because getPieceDrawable is called on this.gameState inside
        // the loop.
        this.gameState = chessGameState;
        int size = postMyMatch();
        for (int i = 0; i < size; i++) {
            int size2 = postMyMatch();
            for (int i2 = 0; i2 < size2; i2++) {
                ImageView pieceView = getBackgroundImage(i, i2);
                pieceView.setImageResource(this.gameState.getPieceDrawable(chessGameState.getBoard()[i][i2].intValue(), removeMyListener()));
            }
        }
    }

    private final void selectCell(int i, int i2) {
        clearHighlights();
        // The board is indexed [row][column], with i as the row and i2 as the column.
        int pieceId = this.gameState.getBoard()[i][i2];
        if (this.gameState.isPlayerPiece(pieceId)) {
            ArrayList<Move> matchingMoves = new ArrayList<>();
            for (Object item : this.gameState.getPlayerMoves()) {
                Move move = (Move) item;
                if (move.getFromY() == i && move.getFromX() == i2) {
                    matchingMoves.add(move);
                }
            }
            for (Move move : matchingMoves) {
                this.highlightedMoves.add(move);
            }
        } else if (this.gameState.isOpponentPiece(pieceId)) {
            ArrayList<Move> matchingMoves = new ArrayList<>();
            for (Object item : this.gameState.getOpponentMoves()) {
                Move move = (Move) item;
                if (move.getFromY() == i && move.getFromX() == i2) {
                    matchingMoves.add(move);
                }
            }
            for (Move move : matchingMoves) {
                this.highlightedMoves.add(move);
            }
        }
        // The spot is selected even when it holds no piece. It then gets a red frame.
        this.selectedField = new BoardSpot(i, i2, getBoardImage(i, i2), false, false);
        if (this.highlightedMoves.size() > 0) {
            boolean hasValidMove = false;
            for (Move move : this.highlightedMoves) {
                if (move.isValid()) {
                    hasValidMove = true;
                    break;
                }
            }
            // Green means at least one highlighted move is valid. Red means none is, or there are
            // no moves at all.
            if (hasValidMove) {
                AppUtilsKt.setRoundedBackground$default(getBoardImage(i, i2), 6, R.color.green, 0, null, 12, null);
            } else {
                AppUtilsKt.setRoundedBackground$default(getBoardImage(i, i2), 6, R.color.red, 0, null, 12, null);
            }
        } else {
            AppUtilsKt.setRoundedBackground$default(getBoardImage(i, i2), 6, R.color.red, 0, null, 12, null);
        }
        updateHighlights();
    }

    private final void onMoveFinished(boolean z) {
        ImageView imageView = (ImageView) nullIfZero(ViewIds.img_animation);
        imageView.setVisibility(8);
        ((ImageView) nullIfZero(ViewIds.img_animation)).setLayerType(0, null);
        playSound(z ? "king" : "move");
        ChessCaptureView chessCaptureView = (ChessCaptureView) nullIfZero(ViewIds.view_capture);
        chessCaptureView.updateCaptures(this.gameState);
        applyState(this.gameState);
        // The side flips before the winner check. On game over this method returns before the
        // timer restarts or a CPU move is scheduled.
        setFirstPlayerSide(!isFirstPlayerSide());
        PlayerSide winner = this.gameState.getWinner();
        if (winner != null) {
            gameEndedCPU(winner, null);
            return;
        }
        ((TopField) nullIfZero(ViewIds.topfield)).setTurn(isFirstPlayerSide());
        buildChatText();
        if (isFirstPlayerSide()) {
            Move move = this.selectedMove;
            if (move != null && isShowLastMove()) {
                AppUtilsKt.setRoundedBackground$default(getBoardImage(move.getFromY(), move.getFromX()), 6, R.color.orange, 0, null, 12, null);
                AppUtilsKt.setRoundedBackground$default(getBoardImage(move.getToY(), move.getToX()), 6, R.color.orange, 0, null, 12, null);
            }
            setTimerRunning(true);
            // isCpuTurn must be false before the player's next move so that performMove snapshots
            // it for undo.
            this.isCpuTurn = false;
            return;
        }
        setTimerRunning(false);
        this.isCpuTurn = true;
        // The CPU search is posted 100 ms later so the finished move is drawn before findBestMove
        // runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChessCPU.startCpuTurn(ChessCPU.this);
            }
        }, 100);
    }

    public final void buildChatText() {
        // Both kings are redrawn every time, so a marker left from an earlier check is always
        // cleared.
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
            public final int cellBackground(int i, int i2) {
                return ChessCPU.this.getGameState().isDarkCell(i, i2) ? R.drawable.background_cell_checkers_transparent : R.drawable.background_cell_checkers_white;
            }

            @Override
            public Integer invoke(Integer row, Integer column) {
                return Integer.valueOf(cellBackground(row.intValue(), column.intValue()));
            }
        };
    }

    public final ArrayList<ChessGameState> getStateHistory() {
        return this.stateHistory;
    }

    /**
     * Transposes the board. gameState's [row][column] becomes [x][y] here, so board[6][3] lands at
     * pieceArr[3][6].
     */
    public final Piece[][] buildPieceGrid() {
        Piece[][] pieceArr = new Piece[8][];
        int length = pieceArr.length;
        for (int i = 0; i < length; i++) {
            Piece[] pieceArr2 = new Piece[8];
            int length2 = pieceArr2.length;
            for (int i2 = 0; i2 < length2; i2++) {
                pieceArr2[i2] = null;
            }
            pieceArr[i] = pieceArr2;
        }
        for (int i3 = 0; i3 < 8; i3++) {
            for (int i4 = 0; i4 < 8; i4++) {
                int intValue = this.gameState.getBoard()[i4][i3].intValue();
                // Id 0 stays null. Ids 1 and 2 are handled before the prefix test, because 1 would
                // otherwise match the "1" prefix.
                if (intValue != 0) {
                    if (intValue == 1) {
                        pieceArr[i3][i4] = new Piece(1, 5);
                    } else if (intValue == 2) {
                        pieceArr[i3][i4] = new Piece(0, 5);
                    } else {
                        // The side comes from the first decimal digit. Ids 10 to 14 pass 1 as the
                        // first Piece argument, and ids 20 to 24 pass 0.
                        boolean isWhite = StringsKt.startsWith(String.valueOf(intValue), "1", false);
                        int pieceValue = pieceValue(intValue);
                        if (isWhite) {
                            pieceArr[i3][i4] = new Piece(1, pieceValue);
                        } else {
                            pieceArr[i3][i4] = new Piece(0, pieceValue);
                        }
                    }
                }
            }
        }
        return pieceArr;
    }

    public final Function2<Integer, Integer, Unit> buildCellClickHandler() {
        return new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer row, Integer column) {
                onCellClicked(row.intValue(), column.intValue());
                return Unit.INSTANCE;
            }

            public final void onCellClicked(int i, int i2) {
                // Clicks count only during the first player's turn in a running game. Any other
                // click just clears the selection.
                if (ChessCPU.this.getTimerRunning() && !ChessCPU.this.getGameEnded() && ChessCPU.this.isFirstPlayerSide()) {
                    Move captureMove = null;
                    boolean found = false;
                    BoardSpot selectedField = ChessCPU.this.getSelectedField();
                    if (selectedField != null) {
                        for (Move move : ChessCPU.this.getHighlightedMoves()) {
                            // A click on a highlighted target square is treated as a move. Any
                            // other click may start a new selection instead.
                            if (i == move.getToY() && i2 == move.getToX()) {
                                captureMove = move;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        final Move chosenMove = captureMove;
                        if (chosenMove.isValid()) {
                            // Only moves ending on row 0 ask the player for a promotion piece. The
                            // CPU's promotions at row 7 are handled in computeCpuMove.
                            if (chosenMove.getToY() == 0) {
                                ChessCPU chessCPU = ChessCPU.this;
                                Integer[][] board = chessCPU.getGameState().getBoard();
                                if (chessCPU.isPromotionPiece(board[chosenMove.getFromY()][chosenMove.getFromX()].intValue())) {
                                    ActivityGame game = ChessCPU.this;
                                    game.showPromotionDialog(chosenMove.getToY() == 0, new Function1<Integer, Unit>() {
                                        @Override
                                        public Unit invoke(Integer piece) {
                                            onPieceChosen(piece.intValue());
                                            return Unit.INSTANCE;
                                        }

                                        public final void onPieceChosen(int piece) {
                                            ChessCPU.makeMove(ChessCPU.this, chosenMove, Integer.valueOf(piece));
                                        }
                                    }, ChessCPU.this.removeMyListener());
                                    // The move is deferred until the dialog returns a piece, so
                                    // nothing more happens on this click.
                                    return;
                                }
                            }
                            // Mask 2 makes the move with no promotion id.
                            ChessCPU.makeMoveWithDefaults(ChessCPU.this, chosenMove, null, 2, null);
                        }
                    } else {
                        int pieceId = ChessCPU.this.getGameState().getBoard()[i][i2].intValue();
                        // Only the player's own pieces can be selected by clicking. Clicks on
                        // opponent pieces or empty squares do nothing.
                        if (ChessCPU.this.getGameState().isPlayerPiece(pieceId) && ChessCPU.this.isFirstPlayerSide()) {
                            BoardSpot selectedField2 = ChessCPU.this.getSelectedField();
                            if (selectedField2 != null) {
                                ImageView spotView = selectedField2.getSpotView();
                                if (spotView != null) {
                                    spotView.setBackground(null);
                                }
                            }
                            ChessCPU.selectCellAt(ChessCPU.this, i, i2);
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

    public View nullIfZero(int i) {
        // Views are cached by id. A null lookup is stored, but because get then returns null it is
        // retried on the next call.
        if (this.viewCache5 == null) {
            this.viewCache5 = new HashMap();
        }
        View view = (View) this.viewCache5.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache5.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Maps board ids to Piece values. 13 falls through to 1, the same as 23. Any id not listed,
     * including 1 and 2, gives 5, which matches what buildPieceGrid uses for them directly.
     */
    public final int pieceValue(int i) {
        switch (i) {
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
                switch (i) {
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
     * Ids 1 and 2 are the only ones treated as promotable. Both selectCell and the move code rely
     * on this.
     */
    public final boolean isPromotionPiece(int i) {
        return i == 1 || i == 2;
    }

    @Override
    public void onBackPressed() {
        createPlayerSideAction().invoke();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (finishIfRestored(bundle)) {
            Handler handler = new Handler();
            final Runnable startSound = new Runnable() {
                @Override
                public final void run() {
                    ChessCPU.this.playSound("start");
                }
            };
            handler.postDelayed(startSound, 400);
            // These results are discarded. Only transparent is kept.
            ContextCompat.getColor(this, R.color.beige);
            ContextCompat.getColor(this, R.color.greenOpacity);
            ContextCompat.getColor(this, R.color.greenOpacity);
            this.transparentColor = ContextCompat.getColor(this, R.color.transparent);
            setupBoard();
            setupBottomField();
            // This must follow setupBoard, because setupBoard replaces gameState with a new
            // instance. The grids must also exist before applyState writes into their views.
            this.gameState.setupInitialPosition();
            applyState(this.gameState);
        }
    }
}
