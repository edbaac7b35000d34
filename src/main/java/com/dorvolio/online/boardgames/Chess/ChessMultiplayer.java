/*
 * Runs a two-player chess match on one device: it builds the board layers, turns cell taps into
 * selections and moves, animates each move and keeps an undo history. A tap goes to the click
 * handler. It either selects a piece through selectCell, which collects that piece's moves into
 * highlightedMoves, or, when a highlighted destination is tapped, calls makeMove, after a
 * promotion dialog if one is needed. makeMove pushes a snapshot of currentState onto stateHistory,
 * applies the move, pauses the timer and slides an overlay image; when the animation ends, endTurn
 * redraws the board, flips the side and restarts the timer. The turn button restores the newest
 * snapshot. currentState, selection, lastMove and highlightedMoves are shared by all of these
 * paths.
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

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.BoardSpot;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;

import androidx.core.content.ContextCompat;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Two stacked cell layers are used. Pieces are drawn into getBackgroundImage cells, while
 * selection frames, last-move frames, move indicators and check markers go onto getBoardImage
 * cells, so clearing one layer leaves the other as it was.
 */
public final class ChessMultiplayer extends ActivityGame {
    /**
     * Created lazily by findCachedViewById and keyed by view id.
     */
    private HashMap viewCache;
    /**
     * The spot picked by the last selectCell call, or null when nothing is selected; its view
     * carries the green or red frame.
     */
    private BoardSpot selection;
    /**
     * The live position. renderBoard and setCurrentState replace it, and makeMove mutates it in
     * place after pushing a copy onto stateHistory.
     */
    public ChessGameState currentState;

    /**
     * The move most recently played, kept so that its orange frames can be removed before the next
     * move or on undo.
     */
    private Move lastMove;

    private int transparentColor;

    /**
     * Moves starting from the selected cell. clearHighlights erases their indicators and empties
     * the list, so the two must stay in step.
     */
    private ArrayList<Move> highlightedMoves = new ArrayList<>();
    /**
     * Snapshots taken before each move, newest at index 0. The turn action pops index 0 to step
     * back one move.
     */
    private ArrayList<ChessGameState> stateHistory = new ArrayList<>();

    /**
     * Must run before currentState is used, because it creates the state that the cell background
     * function queries while the grid is built. The lower grid gets the light and dark cell
     * function and the upper grid gets the click handler, so taps land on the layer that also
     * shows markers.
     */
    private final void setupBoard() {
        this.currentState = new ChessGameState();

        ChessCaptureView view_capture = (ChessCaptureView) findCachedViewById(ViewIds.view_capture);
        Intrinsics.checkNotNullExpressionValue(view_capture, "view_capture");
        view_capture.setVisibility(View.VISIBLE);
        ((ChessCaptureView) findCachedViewById(ViewIds.view_capture)).setSkinType(getChessPieces());

        LinearLayout ll_background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(ll_background, "ll_background");
        createGrid(ll_background, 8, 8, null, createCellBackgroundFunction(), null, null, 6, null, true, false);

        LinearLayout ll_rows = (LinearLayout) findCachedViewById(ViewIds.ll_rows);
        Intrinsics.checkNotNullExpressionValue(ll_rows, "ll_rows");
        createGrid(ll_rows, 8, 8, createCellClickHandler(), null, null, null, 6, null, true, false);

        LinearLayout ll_mid = (LinearLayout) findCachedViewById(ViewIds.ll_mid);
        Intrinsics.checkNotNullExpressionValue(ll_mid, "ll_mid");
        createAlphabetGrid(ll_mid, null, 3, true);
    }

    /**
     * Removes the selection frame, then the move indicators. The caller does not need to check
     * whether anything was selected.
     */
    private final void clearSelection() {
        BoardSpot selection;
        if (this.selection != null && (selection = this.selection) != null) {
            ImageView spotView = selection.getSpotView();
            if (spotView != null) {
                ImageView selectionView = spotView;
                selectionView.setBackground(null);
            }
        }
        this.selection = null;
        clearHighlights();
    }

    /**
     * Only the destination cells of the stored moves are blanked, so other marks on the marker
     * layer stay.
     */
    private final void clearHighlights() {
        if (this.highlightedMoves.size() > 0) {
            for (Move item : this.highlightedMoves) {

                ImageView cell = ChessMultiplayer.this.getBoardImage(item.getToY(), item.getToX());

                cell.setImageResource(android.R.color.transparent);
            }
        }

        // Emptied even when nothing was drawn, which leaves the list ready for the next
        // selectCell.
        this.highlightedMoves.clear();
    }

    /**
     * Wires the bottom buttons: the player-side action, a settings action and the turn (undo)
     * action. The other slots keep their defaults through the mask passed to
     * setButtonActions$default.
     */
    private final void setupBottomField() {
        final class SettingsAction extends Lambda implements kotlin.jvm.functions.Function0 {
            SettingsAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                final class SkinChangedAction extends Lambda implements kotlin.jvm.functions.Function0 {
                    SkinChangedAction() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        perform();
                        return Unit.INSTANCE;
                    }

                    /**
                     * Runs after the settings dialog reports a skin change. It redraws every piece
                     * and the captured-piece strip with the newly chosen piece set.
                     */
                    public final void perform() {
                        ChessMultiplayer.renderBoardFor(ChessMultiplayer.this, ChessMultiplayer.this.getCurrentState());

                        ((ChessCaptureView) ChessMultiplayer.this.findCachedViewById(ViewIds.view_capture)).setSkinType(ChessMultiplayer.this.getChessPieces());

                    }
                }
                // openSettingsDialog returns a function, and the trailing invoke shows the dialog
                // at once.
                ChessMultiplayer.this.openSettingsDialog(true, true, false, false, true, false, new SkinChangedAction()).invoke();
            }
        }
        BottomField.setButtonActions$default((BottomField) findCachedViewById(ViewIds.bottomfield), createPlayerSideAction(), null, null, new SettingsAction(), createTurnAction(), null, null, null, null, 486, null);
    }

    /**
     * Draws an indicator on each highlighted destination only when the possible-moves option is
     * on. Valid moves get the valid indicator and all others the plain one, so blocked moves stay
     * visible but look different.
     */
    private final void refreshHighlights() {
        if (isShowPossibleMoves() && this.highlightedMoves.size() > 0) {
            for (Move item : this.highlightedMoves) {

                ImageView cell;
                if (item.isValid()) {
                    cell = ChessMultiplayer.this.getBoardImage(item.getToY(), item.getToX());

                    cell.setImageResource(com.dorvolio.online3d.classic.R.drawable.ic_indicator_valid);
                }
                else {
                    cell = ChessMultiplayer.this.getBoardImage(item.getToY(), item.getToX());

                    cell.setImageResource(com.dorvolio.online3d.classic.R.drawable.ic_indicator);
                }


            }
        }

    }

    /**
     * Builds the undo action for the turn button.
     */
    private final kotlin.jvm.functions.Function0<Unit> createTurnAction() {
        final class TurnAction extends Lambda implements kotlin.jvm.functions.Function0 {
            TurnAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                // Ignored while a move is animating (the timer is paused), after the game ends, or
                // when there is no snapshot left to restore.
                if (getTimerRunning() && !getGameEnded() && getStateHistory().size() > 0) {
                    Move value = getLastMove();

                    if (value != null) {
                        // The last-move frames are removed first, because lastMove is set to null
                        // right after and could not be found again.
                        ChessMultiplayer.this.getBoardImage(value.getFromY(), value.getFromX()).setBackground(null);
                        ChessMultiplayer.this.getBoardImage(value.getToY(), value.getToX()).setBackground(null);
                        setLastMove(null);
                    }
                    ChessMultiplayer.resetSelection(ChessMultiplayer.this);
                    getHighlightedMoves().clear();
                    // Index 0 holds the position from before the latest move. renderBoard already
                    // sets currentState, and setCurrentState repeats it before the snapshot is
                    // removed from the list.
                    ChessMultiplayer.renderBoardFor(ChessMultiplayer.this, getStateHistory().get(0));
                    ChessMultiplayer.this.setCurrentState(getStateHistory().get(0));
                    getStateHistory().remove(0);
                    // Undoing one move hands the turn back to the side that made it, so the side
                    // flag and the top field are flipped together.
                    setFirstPlayerSide(!isFirstPlayerSide());

                    ((TopField) ChessMultiplayer.this.findCachedViewById(ViewIds.topfield)).setTurn(isFirstPlayerSide());
                    // The restored snapshot is refreshed before check markers and captures are
                    // read from it.
                    getCurrentState().refresh();
                    ChessMultiplayer.this.updateCheckMarkers();
                    ((ChessCaptureView) ChessMultiplayer.this.findCachedViewById(ViewIds.view_capture)).updateCaptures(getCurrentState());

                }
            }
        }
        return new TurnAction();
    }

    /**
     * Static bridges used by the nested action classes to reach the private methods.
     */
    public static final void resetSelection(ChessMultiplayer $this) {
        $this.clearSelection();
    }

    public static final void selectCellAt(ChessMultiplayer $this, int y, int x) {
        $this.selectCell(y, x);
    }

    public static final void renderBoardFor(ChessMultiplayer $this, ChessGameState state) {
        $this.renderBoard(state);
    }

    public static final void performMove(ChessMultiplayer $this, Move m, Integer pieceValue) {
        $this.makeMove(m, pieceValue);
    }

    // Bit 2 of the mask leaves the promotion piece out.
    static void performMove$default(ChessMultiplayer $this, Move m, Integer pieceValue, int mask, Object marker) {
        // The click handler passes mask 2, and 2 & 2 is nonzero, so the move is applied with a
        // null promotion piece whatever pieceValue holds.
        $this.makeMove(m, (mask & 2) != 0 ? null : pieceValue);
    }

    public static final void endTurnFor(ChessMultiplayer $this, boolean check) {
        $this.endTurn(check);
    }

    /**
     * Plays move m and starts its animation. pieceValue is the piece chosen for a promotion, or
     * null for any other move. The turn is finished in endTurn when the animation ends, not here.
     */
    private final void makeMove(Move m, Integer pieceValue) {
        boolean check;
        this.selection = null;
        int animationRes;
        if (this.lastMove != null) {
            Move previous = this.lastMove;

            ChessMultiplayer.this.getBoardImage(previous.getFromY(), previous.getFromX()).setBackground(null);
            ChessMultiplayer.this.getBoardImage(previous.getToY(), previous.getToX()).setBackground(null);
        }
        this.lastMove = m;
        Move value = this.lastMove;

        int fromY = value.getFromY();
        int fromX = value.getFromX();
        int toY = value.getToY();
        int toX = value.getToX();

        // The moving piece is read before the state changes, because the promotion test below
        // needs the piece that stood on the source cell.
        int piece = this.currentState.getBoard()[fromY][fromX].intValue();
        clearHighlights();
        // Blanks the piece on the source cell so that only the sliding overlay shows it during the
        // animation.
        ChessMultiplayer.this.getBackgroundImage(fromY, fromX).setImageResource(this.transparentColor);
        ChessMultiplayer.this.getBoardImage(fromY, fromX).setBackground(null);
        animationRes = this.currentState.getPieceDrawable(this.currentState.getBoard()[fromY][fromX].intValue(), getChessPieces());

        // The copy is pushed before registerMove and applyMove change the state, so undo gets the
        // exact position from before this move.
        this.stateHistory.add(0, this.currentState.copy());
        this.currentState.registerMove(m);

        // Clear the old check marker on whichever king was in check before the move; updateCheckMarkers
        // redraws the markers for the new position once the turn ends.
        if (this.currentState.isWhiteInCheck()) {
            Pair<Integer, Integer> pair = this.currentState.getKingPosition(true);

            ChessMultiplayer.this.getBoardImage(pair.getFirst(), pair.getSecond()).setImageResource(this.transparentColor);
        }
        else if (this.currentState.isBlackInCheck()) {
            Pair<Integer, Integer> pair = this.currentState.getKingPosition(false);

            ChessMultiplayer.this.getBoardImage(pair.getFirst(), pair.getSecond()).setImageResource(this.transparentColor);
        }

        this.currentState.applyMove(m, pieceValue);
        boolean promotion = false;
        // Promotion is decided from the piece before the move. For example, piece 1 moving to toY
        // 0 gives promotion = true, and endTurn then plays the "king" sound instead of "move".
        if (toY == 7 || toY == 0) {
            if (isPromotionPiece(piece)) {
                promotion = true;
            }
        }

        check = promotion;
        ImageView img_animation = (ImageView) findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(img_animation, "img_animation");
        img_animation.setVisibility(View.VISIBLE);
        ((ImageView) findCachedViewById(ViewIds.img_animation)).setImageResource(animationRes);
        ((ImageView) findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Pausing the timer makes the click handler and the turn action ignore input until endTurn
        // restarts it.
        setTimerRunning(false);

        // The overlay is placed over the source cell. For example, with cell size 100 and a move
        // from (fromY 6, fromX 4) to (toY 4, toX 4), it starts at x 400 and y equal to the
        // background's y plus 600. It then travels 0 on x and -200 on y.
        float startX = (float) getCellSize() * fromX;
        LinearLayout ll_background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(ll_background, "ll_background");
        float startY = ll_background.getY() + (float) getCellSize() * fromY;

        img_animation = (ImageView) findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(img_animation, "img_animation");
        img_animation.setX(startX);
        img_animation = (ImageView) findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(img_animation, "img_animation");
        img_animation.setY(startY);

        int xDifference = getCellSize() * (toX - fromX);
        int yDifference = getCellSize() * (toY - fromY);
        Animation animationMove = (Animation) (new TranslateAnimation(0.0F, (float) xDifference, 0.0F, (float) yDifference));
        animationMove.setDuration(900L);
        animationMove.setInterpolator(new AccelerateDecelerateInterpolator());
        animationMove.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ChessMultiplayer.endTurnFor(ChessMultiplayer.this, check);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        ((ImageView) findCachedViewById(ViewIds.img_animation)).startAnimation(animationMove);
    }

    /**
     * Redraws every piece from state and makes state the current one. Markers are left untouched,
     * so callers redraw those separately.
     */
    private final void renderBoard(ChessGameState state) {
        this.currentState = state;

        for (int y = 0; y < getBoardSize(); ++y) {
            for (int x = 0; x < getBoardSize(); ++x) {
                ChessMultiplayer.this.getBackgroundImage(y, x).setImageResource(this.currentState.getPieceDrawable(state.getBoard()[y][x].intValue(), getChessPieces()));
            }
        }

    }

    /**
     * Old indicators are cleared first, so that the list holds only the moves of this cell. Player
     * pieces take their moves from getPlayerMoves and opponent pieces from getOpponentMoves. An
     * empty cell collects none.
     */
    private final void selectCell(int y, int x) {
        clearHighlights();

        int piece = this.currentState.getBoard()[y][x].intValue();

        if (this.currentState.isPlayerPiece(piece)) {
            for (Move m : this.currentState.getPlayerMoves()) {

                if (m.getFromY() == y && m.getFromX() == x) {
                    this.highlightedMoves.add(m);
                }
            }
        }
        else if (this.currentState.isOpponentPiece(piece)) {
            for (Move m : this.currentState.getOpponentMoves()) {

                if (m.getFromY() == y && m.getFromX() == x) {
                    this.highlightedMoves.add(m);
                }
            }

        }

        // The selection is recorded even when there are no moves, so the cell still gets a red
        // frame.
        this.selection = new BoardSpot(y, x, getBoardImage(y, x), false, false);
        if (this.highlightedMoves.size() > 0) {
            ArrayList highlighted = this.highlightedMoves;

            boolean hasValidMove;
            // Scans for a valid move. Green means at least one highlighted move is valid; red
            // means none is, or that the piece has no moves at all.
            if (highlighted instanceof Collection && ((Collection) highlighted).isEmpty()) {
                hasValidMove = false;
            }
            else {
                hasValidMove = false;
                Iterator iterator = highlighted.iterator();

                while (iterator.hasNext()) {
                    Move move = (Move) iterator.next();

                    if (move.isValid()) {
                        hasValidMove = true;
                        break;
                    }
                }
            }

            if (hasValidMove) {
                ImageView cell = getBoardImage(y, x);

                AppUtilsKt.setRoundedBackground$default(cell, 6, com.dorvolio.online3d.classic.R.color.green, 0, null, 12, null);
            }
            else {
                ImageView cell = getBoardImage(y, x);

                AppUtilsKt.setRoundedBackground$default(cell, 6, com.dorvolio.online3d.classic.R.color.red, 0, null, 12, null);
            }

        }
        else {
            ImageView cell = getBoardImage(y, x);

            AppUtilsKt.setRoundedBackground$default(cell, 6, com.dorvolio.online3d.classic.R.color.red, 0, null, 12, null);
        }

        refreshHighlights();
    }

    /**
     * Completes the turn started by makeMove, once the overlay has reached the target cell.
     */
    private final void endTurn(boolean check) {
        ImageView img_animation = (ImageView) findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(img_animation, "img_animation");

        img_animation.setVisibility(View.GONE);
        ((ImageView) findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_NONE, null);
        this.playSound((String) (check ? "king" : "move"));
        ((ChessCaptureView) findCachedViewById(ViewIds.view_capture)).updateCaptures(this.currentState);
        // Redraws the full board from the already updated state. This also shows any promoted
        // piece and removes captured ones.
        this.renderBoard(this.currentState);
        setFirstPlayerSide(!isFirstPlayerSide());
        PlayerSide player;
        // When there is a winner, the timer is left paused, and the last-move frames and check
        // markers are not drawn.
        if ((player = this.currentState.getWinner()) != null) {
            endGameWithWinner(player);
        }
        else {
            Move value = this.lastMove;

            // Frames both ends of the move only if the last-move option is on.
            if (value != null && isShowLastMove()) {
                ImageView cell = getBoardImage(value.getFromY(), value.getFromX());

                AppUtilsKt.setRoundedBackground$default(cell, 6, com.dorvolio.online3d.classic.R.color.orange, 0, null, 12, null);
                cell = getBoardImage(value.getToY(), value.getToX());
                AppUtilsKt.setRoundedBackground$default(cell, 6, com.dorvolio.online3d.classic.R.color.orange, 0, null, 12, null);
            }

            ((TopField) findCachedViewById(ViewIds.topfield)).setTurn(isFirstPlayerSide());
            updateCheckMarkers();
            setTimerRunning(true);
        }

    }

    /**
     * Sets both kings' cells on every call, either to the check marker or to blank. A marker left
     * over from an earlier position is therefore always cleared.
     */
    public final void updateCheckMarkers() {
        Pair<Integer, Integer> value;
        if (this.currentState.isWhiteInCheck()) {
            value = this.currentState.getKingPosition(true);

            ImageView imageView = getBoardImage(value.getFirst(), value.getSecond());

            imageView.setImageResource(com.dorvolio.online3d.classic.R.drawable.king_checked);
        }
        else {
            value = this.currentState.getKingPosition(true);

            ImageView cellViewAt = getBoardImage(value.getFirst(), value.getSecond());

            cellViewAt.setImageResource(this.transparentColor);
        }

        if (this.currentState.isBlackInCheck()) {
            value = this.currentState.getKingPosition(false);

            ImageView imageView = getBoardImage(value.getFirst(), value.getSecond());

            imageView.setImageResource(com.dorvolio.online3d.classic.R.drawable.king_checked);
        }
        else {
            value = this.currentState.getKingPosition(false);

            ImageView imageView = getBoardImage(value.getFirst(), value.getSecond());

            imageView.setImageResource(this.transparentColor);
        }

    }

    public final BoardSpot getSelection() {
        return this.selection;
    }

    public final ChessGameState getCurrentState() {
        return this.currentState;
    }

    public final Move getLastMove() {
        return this.lastMove;
    }

    public final ArrayList<Move> getHighlightedMoves() {
        return this.highlightedMoves;
    }

    /**
     * Provides the background for each cell of the lower grid: dark cells get the transparent
     * checkers drawable and light cells the white one.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, Integer> createCellBackgroundFunction() {
        final class CellBackgroundFunction extends Lambda implements kotlin.jvm.functions.Function2 {
            CellBackgroundFunction() {
                super(2);
            }

            public final int backgroundFor(int x, int y) {
                return ChessMultiplayer.this.getCurrentState().isDarkCell(x, y) ? com.dorvolio.online3d.classic.R.drawable.background_cell_checkers_transparent : com.dorvolio.online3d.classic.R.drawable.background_cell_checkers_white;
            }

            @Override
            public Object invoke(Object first, Object second) {
                return this.backgroundFor(((Number) first).intValue(), ((Number) second).intValue());
            }
        }
        return new CellBackgroundFunction();
    }

    public final ArrayList<ChessGameState> getStateHistory() {
        return this.stateHistory;
    }

    /**
     * Builds the tap handler for the upper grid.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, Unit> createCellClickHandler() {
        final class CellClickHandler extends Lambda implements kotlin.jvm.functions.Function2 {
            CellClickHandler() {
                super(2);
            }

            @Override
            public Object invoke(Object first, Object second) {
                this.handleClick(((Number) first).intValue(), ((Number) second).intValue());
                return Unit.INSTANCE;
            }

            public final void handleClick(int y, int x) {
                // During the animation or after the game ends, a tap only drops the selection.
                if (getTimerRunning() && !getGameEnded()) {
                    Ref.ObjectRef<Move> captureMove = new Ref.ObjectRef<>();

                    captureMove.element = null;
                    BoardSpot selection;
                    boolean found;
                    // A tap counts as a move only when a piece is selected and the tapped cell is
                    // the destination of one of its highlighted moves. The first match wins.
                    if ((selection = getSelection()) != null) {
                        search:
                        {
                            Iterator iterator = ChessMultiplayer.this.getHighlightedMoves().iterator();

                            Move m;
                            while (iterator.hasNext()) {
                                m = (Move) iterator.next();

                                if (y == m.getToY() && x == m.getToX()) {

                                    Intrinsics.checkNotNullExpressionValue(m, "item");
                                    // Kept in captureMove.element so PromotionChoice can read the move
                                    // later, when the dialog returns a piece.
                                    captureMove.element = m;
                                    found = true;
                                    break search;
                                }
                            }

                            found = false;
                        }
                    }
                    else {
                        found = false;
                    }

                    // A found move that is not valid does nothing, and the selection stays.
                    if (found) {
                        if (captureMove.element.isValid()) {
                            // A promotion dialog is shown only for a move to row 7 or 0 by a
                            // promotion piece. Every other valid move is played directly.
                            if (captureMove.element.getToY() != 7 && captureMove.element.getToY() != 0 || !ChessMultiplayer.this.isPromotionPiece(ChessMultiplayer.this.getCurrentState().getBoard()[((Move) captureMove.element).getFromY()][((Move) captureMove.element).getFromX()])) {
                                ChessMultiplayer.performMove$default(ChessMultiplayer.this, captureMove.element, null, 2, null);
                            }
                            else {
                                final class PromotionChoice extends Lambda implements kotlin.jvm.functions.Function1 {
                                    PromotionChoice() {
                                        super(1);
                                    }

                                    public final void chooseCapturePiece(int pieceValue) {
                                        ChessMultiplayer.performMove(ChessMultiplayer.this, captureMove.element, pieceValue);
                                    }

                                    @Override
                                    public Object invoke(Object value) {
                                        this.chooseCapturePiece(((Number) value).intValue());
                                        return Unit.INSTANCE;
                                    }
                                }
                                // The first argument is true exactly when the move ends on row 0.
                                // The move is played only after a piece is chosen in the dialog.
                                ChessMultiplayer.this.showPromotionDialog(captureMove.element.getToY() != 0 ? false : true, new PromotionChoice(), getChessPieces());
                            }
                        }

                    }
                    else {
                        int piece = ChessMultiplayer.this.getCurrentState().getBoard()[y][x];
                        // Returns unless the tapped piece belongs to the side to move: player
                        // pieces on the first side's turn, opponent pieces otherwise. Taps on
                        // empty cells or on the waiting side's pieces are ignored.
                        if ((!ChessMultiplayer.this.getCurrentState().isPlayerPiece(piece) || !isFirstPlayerSide()) && (!ChessMultiplayer.this.getCurrentState().isOpponentPiece(piece) || isFirstPlayerSide())) {
                            return;
                        }

                        if ((selection = getSelection()) != null) {
                            // Only the old frame is removed here; selectCellAt clears the old
                            // indicators itself.
                            ImageView spotView = selection.getSpotView();

                            if (spotView != null) {
                                ImageView selectionView = spotView;
                                selectionView.setBackground(null);
                            }
                        }

                        ChessMultiplayer.selectCellAt(ChessMultiplayer.this, y, x);

                    }
                }
                else {
                    ChessMultiplayer.resetSelection(ChessMultiplayer.this);
                }

            }
        }
        return new CellClickHandler();
    }

    /**
     * Rejects null at once, since every other method reads the state without checking.
     */
    public final void setCurrentState(ChessGameState chessGameState) {
        Intrinsics.checkNotNullParameter(chessGameState, "<set-?>");

        this.currentState = chessGameState;
    }

    public final void setLastMove(Move move) {
        this.lastMove = move;
    }

    /**
     * Looks a view up once and then serves it from the map. A null result is stored, but a later
     * call looks it up again, because get returns null for it as well.
     */
    public View findCachedViewById(int viewID) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached;
        View view;

        if ((cached = (View) this.viewCache.get(viewID)) == null) {
            view = this.findViewById(viewID);

            this.viewCache.put(viewID, view);
        }
        else {
            view = cached;
        }

        return view;
    }

    // Pieces that get promoted on reaching the last rank.
    public final boolean isPromotionPiece(int piece) {
        return piece == 1 || piece == 2;
    }

    @Override
    public void onBackPressed() {
        // Back runs the same player-side action as the bottom button instead of the default back
        // behaviour.
        this.createPlayerSideAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The board is set up only when finishIfRestored returns true; otherwise nothing below
        // runs.
        if (this.finishIfRestored(savedInstanceState)) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ChessMultiplayer.this.playSound("start");
                }
            }, 400L);

            ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.beige);
            ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.greenOpacity);
            // Stored as a color int and used wherever cells are blanked.
            this.transparentColor = ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.transparent);
            setupBoard();
            setupBottomField();
            // setupBoard has created an empty state, so the starting pieces are placed before the
            // first render.
            this.currentState.setupInitialPosition();
            this.renderBoard(this.currentState);
        }

    }
}
