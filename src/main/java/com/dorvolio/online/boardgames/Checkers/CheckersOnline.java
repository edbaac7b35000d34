/*
 * Runs an online checkers match on an 8x8 grid. Taps go through the cell click handler, which
 * selects a piece of the side to move, shows its destinations and starts an animated step once a
 * destination is chosen. Each local step is applied to currentState and appended as four ints
 * (from row, from col, to row, to col) to the local player's buffer, which clearMoveBuffer sends
 * when the turn passes or the game ends. Opponent turns arrive as a flat list of Longs through
 * getMoveListHandler and are replayed one step at a time by animateSequence. Both paths end in
 * handleSelection, which continues a capture chain, ends the game, or swaps sides, restarts the
 * clock and marks pieces that must capture.
 */
package com.dorvolio.online.boardgames.Checkers;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.BoardSpot;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online3d.classic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CheckersOnline extends ActivityGame {

    /**
     * Board model read by every method. Each refreshBoard call here passes currentState itself, so
     * the reference changes only in setupBoard.
     */
    public CheckersState currentState;
    /**
     * Destination of the last replayed opponent sequence. animateMove removes its orange
     * background when the local player moves.
     */
    private Pair<Integer, Integer> highlightedCell;
    /**
     * True while the local player continues a capture chain. handleSelection sets it,
     * showPossibleMoves reads it to lock selection to the jumping piece, and it is reset at the
     * start of each local turn.
     */
    private boolean pieceSelected;
    private BoardSpot selectedPiece;
    private int defaultColor;
    private int selectedColor;
    private int possibleMoveColor;
    private HashMap<Integer, View> viewCache;
    /**
     * Both counters start at 12 and are decremented by removeJumpedPiece. hasNoPiecesLeft reads
     * the local one to decide whether the final buffer is sent.
     */
    private int firstPlayerPieces = 12;
    private int secondPlayerPieces = 12;
    /**
     * Destinations shown for the piece last inspected. Their cell images are cleared before a new
     * set is drawn.
     */
    private ArrayList<Move> possibleMoves = new ArrayList<>();
    /**
     * Start cells of the local side's capture sequences. While it is non-empty, only these cells
     * may be selected, so captures are mandatory. A piece that starts several sequences appears
     * more than once.
     */
    private ArrayList<Pair<Integer, Integer>> movablePieces = new ArrayList<>();
    /**
     * Host's steps for the current turn, stored as flat quadruples; secondMoveBuffer serves the
     * second player. A two-step capture adds eight values.
     */
    private final ArrayList<Integer> firstMoveBuffer = new ArrayList<>();
    private final ArrayList<Integer> secondMoveBuffer = new ArrayList<>();

    public final Function2<Integer, Integer, Unit> getCellClickHandler() {
        return (row, col) -> {
            // Taps count only while the timer flag is set. handleSelection sets it on the local
            // turn and both animations clear it, so taps during an animation or the opponent's
            // turn are ignored.
            if (getTimerRunning()) {
                if (getCurrentState().isDarkSquare(row, col) && !getGameEnded()) {
                    if (getCurrentState().getBoard()[row][col] == 0) {
                        // empty cell: move the selected piece there if that is one of its moves
                        BoardSpot spot = getSelectedPiece();
                        if (spot != null) {
                            // Moves are regenerated here rather than read from possibleMoves. toY
                            // is compared with the row and toX with the column, the same mapping
                            // used throughout the class.
                            for (Move item : getCurrentState().generateMoves(spot.getRow(), spot.getCol(), false)) {
                                if (row == item.getToY() && col == item.getToX()) {
                                    if (getSelectedPiece() != null) {
                                        animateMove(item);
                                    }
                                    return Unit.INSTANCE;
                                }
                            }
                        }
                        return Unit.INSTANCE;
                    }
                    int piece = getCurrentState().getBoard()[row][col];
                    BoardSpot spot = getSelectedPiece();
                    boolean isSelectedCell = spot != null && spot.getRow() == row && spot.getCol() == col;
                    // With mandatory captures pending, only cells in movablePieces are selectable;
                    // with an empty list, any own piece is.
                    boolean canSelect = !(getMovablePieces().size() > 0 && !isMovableCell(row, col));
                    // Lets a tap on the single auto-selected capturing piece through, even though
                    // it is already the selected cell.
                    boolean onlyMovablePiece = getMovablePieces().size() == 1 && isSelectedCell;
                    boolean ownWhitePiece = isFirstPlayerSide() && getCurrentState().isWhite(piece);
                    boolean ownBlackPiece = !isFirstPlayerSide() && getCurrentState().isBlack(piece);
                    // Tapping an own piece that is already selected fails this test unless it is
                    // the only movable piece, and it falls through to clearing the selection.
                    if (onlyMovablePiece || (ownWhitePiece || ownBlackPiece) && !isSelectedCell && canSelect) {
                        // Men and kings follow the same path; only the king flag given to the new
                        // BoardSpot differs.
                        if (piece != 11 && piece != 22) {
                            // True only when the piece has two or more moves. With exactly one
                            // move, showPossibleMoves has already started the animation and
                            // returns false, so control reaches clearSelection below.
                            if (showPossibleMoves(row, col, false)) {
                                BoardSpot previous = getSelectedPiece();
                                if (previous != null) {
                                    ImageView imageView = previous.getSpotView();
                                    if (imageView != null) {
                                        imageView.setBackgroundColor(getDefaultColor());
                                    }
                                }
                                getBackgroundImage(row, col).setBackgroundColor(getSelectedColor());
                                setSelectedPiece(new BoardSpot(row, col, getBackgroundImage(row, col), false, false));
                                return Unit.INSTANCE;
                            }
                        } else if (showPossibleMoves(row, col, false)) {
                            BoardSpot previous = getSelectedPiece();
                            if (previous != null) {
                                ImageView imageView = previous.getSpotView();
                                if (imageView != null) {
                                    imageView.setBackgroundColor(getDefaultColor());
                                }
                            }
                            getBackgroundImage(row, col).setBackgroundColor(getSelectedColor());
                            setSelectedPiece(new BoardSpot(row, col, getBackgroundImage(row, col), true, false));
                            return Unit.INSTANCE;
                        }
                        // Reached when the tapped piece has zero or one move.
                        clearSelection();
                        return Unit.INSTANCE;
                    }
                }
                // Taps on light squares, on pieces that cannot be chosen, or after the game has
                // ended land here. The mandatory pieces blink to show which ones must move.
                clearSelection();
                setInteractive(false);
                highlightCells(getPossibleMoveColor(), true);
            }
            return Unit.INSTANCE;
        };
    }

    public final Function2<Integer, Integer, Integer> getCellColorProvider() {
        // Light squares get the white drawable and dark squares stay transparent; only dark
        // squares accept taps.
        return (row, col) -> getCurrentState().isDarkSquare(row, col)
                ? R.drawable.background_cell_checkers_transparent
                : R.drawable.background_cell_checkers_white;
    }

    /**
     * Registered in onCreate through handleChatChildListener; each list it receives holds one
     * opponent turn.
     */
    public final Function1<ArrayList<Long>, Unit> getMoveListHandler() {
        return it -> {
            applyRemoteMoves(it);
            return Unit.INSTANCE;
        };
    }

    /**
     * Redraws every cell image from the board codes via pieceDrawable. It must run after
     * createGrid has built the cells, and it leaves backgrounds and indicators untouched.
     */
    private void refreshBoard(CheckersState checkersState) {
        currentState = checkersState;
        int i = 0;
        while (i < getBoardSize()) {
            int j = 0;
            while (j < getBoardSize()) {
                getBackgroundImage(i, j).setImageResource(
                        pieceDrawable(checkersState.getBoard()[i][j])
                );

                j++;
            }
            i++;
        }
    }

    public final CheckersState getCurrentState() {
        return currentState;
    }

    /**
     * Tints the cell of each movable piece. With timer set, it also fades each cell from 0.4 to
     * full opacity and back, three passes of 300 ms (about 900 ms), ending opaque.
     */
    private void highlightCells(int color, boolean timer) {
        for (Pair<Integer, Integer> e : movablePieces) {
            getBackgroundImage(e.getFirst(), e.getSecond()).setBackgroundColor(color);
            if (timer) {
                AlphaAnimation animation = new AlphaAnimation(0.4F, 1.0F);
                animation.setDuration(300L);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(2);
                getBackgroundImage(e.getFirst(), e.getSecond()).startAnimation(animation);
            }
        }
    }

    private void setupBoard() {
        // Creates the state and the grid whose cells send taps to getCellClickHandler and take
        // their drawable from getCellColorProvider. Pieces are placed later, in onCreate.
        currentState = new CheckersState(true);
        LinearLayout background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
        createGrid(
                background,
                8,
                8,
                getCellClickHandler(),
                getCellColorProvider(),
                null,
                null,
                6,
                null,
                true,
                true
        );
        setTxtChatWindow(new TextView(this));
    }

    private void setupBottomField() {
        // Wires the quit, settings and chat buttons. The settings lambda gets a dialog action from
        // openSettingsDialog and runs it at once.
        setupOpponentInfo(getOpponentGame());

        ((BottomField) findCachedViewById(ViewIds.bottomfield)).setButtonActions(
                createQuitAction(),
                null,
                null,
                () -> {
                    openSettingsDialog(true, false, false, false, true, false, null).invoke();
                    return Unit.INSTANCE;
                },
                null,
                null,
                createChatAction(),
                null,
                null
        );
    }

    private void clearMoveBuffer() {
        // Sends the local player's steps for this turn and empties the buffer so the next turn
        // starts fresh. The host uses the first buffer and the second player uses the second.
        if (!isPlayer2Role()) {
            sendTurnUpdate(firstMoveBuffer);
            firstMoveBuffer.clear();
        } else {
            sendTurnUpdate(secondMoveBuffer);
            secondMoveBuffer.clear();
        }
    }

    private void clearSelection() {
        // Removes the selection tint and drops selectedPiece, then resets each cell still listed
        // in possibleMoves. The list itself is left filled.
        BoardSpot spot = selectedPiece;
        if (spot != null) {
            ImageView imageView = spot.getSpotView();
            if (imageView != null) {
                imageView.setBackgroundColor(defaultColor);
            }
        }
        selectedPiece = null;
        if (possibleMoves.size() > 0) {
            for (Move m : possibleMoves) {
                getBackgroundImage(m.getToY(), m.getToX()).setImageResource(defaultColor);
            }
        }
    }

    private void handleSelection(int pieceType, int rowPosition, int colPosition, boolean canJump, boolean moreJumps) {
        // canJump tells whether the finished step was a capture, and moreJumps whether the piece
        // was just crowned. For example, a man that captures into row 3 and can capture again
        // keeps the turn and is reselected. The same capture ending on row 0 ends the turn,
        // because crowning stops the chain.
        if (canJump && currentState.canJump(rowPosition, colPosition) && !moreJumps) {
            pieceSelected = true;
            ImageView imageView = getBackgroundImage(rowPosition, colPosition);
            selectedPiece = new BoardSpot(
                    rowPosition, colPosition, imageView,
                    isKingPiece(pieceType), false
            );
            showPossibleMoves(rowPosition, colPosition, false);
        } else {
            // One board snapshot is recorded for each finished turn.
            getSavedGames().add(
                    new TurnRecord(
                            currentState.copyBoard(), null, null
                    )
            );

            PlayerSide winner = currentState.getOutcome();
            if (winner != null) {
                // The local buffer is sent unless the local player has lost all pieces.
                if (!hasNoPiecesLeft()) {
                    clearMoveBuffer();
                }
                setTimerRunning(false);
                gameEnded(winner, null);
            } else {
                // Toggling the side first makes isLocalTurn and the clock refer to the player now
                // to move.
                setFirstPlayerSide(!isFirstPlayerSide());
                ((TopField) findCachedViewById(ViewIds.topfield)).startClock(isFirstPlayerSide(), 50000L, false);
                // If the local side is now to move, the mandatory captures are found and input is
                // reopened. Otherwise the local turn has just ended, so its steps are sent.
                if (isLocalTurn()) {
                    pieceSelected = false;
                    movablePieces.clear();
                    highlightMovablePieces();
                    setTimerRunning(true);
                } else {
                    setTimerRunning(false);
                    clearMoveBuffer();
                }
            }
        }
    }

    private void highlightMovablePieces() {
        // Fills movablePieces with the start cell of each capture sequence for the local colour:
        // white for the host, black for the second player. With exactly one cell, it is
        // auto-selected and its moves are shown with premover true, so nothing is played. With
        // several, they are tinted. With none, the list stays empty and selection is unrestricted.
        movablePieces = new ArrayList<>();
        List<MoveSequence> players;
        ArrayList<Move> possibleMoves = new ArrayList<>();
        if (!isPlayer2Role()) {
            players = currentState.getWhiteJumps();
        } else {
            players = currentState.getBlackJumps();
        }
        for (MoveSequence possibleMove : players) {
            movablePieces.add(new Pair<>(possibleMove.getMoves().get(0).getFromY(),
                    possibleMove.getMoves().get(0).getFromX()));
        }
        if (movablePieces.size() > 0) {
            if (movablePieces.size() == 1) {
                getBackgroundImage(movablePieces.get(0).getFirst(), movablePieces.get(0).getSecond())
                        .setBackgroundColor(selectedColor);
                selectedPiece = new BoardSpot(
                        movablePieces.get(0).getFirst(),
                        movablePieces.get(0).getSecond(),
                        getBackgroundImage(
                                movablePieces.get(0).getFirst(),
                                movablePieces.get(0).getSecond()
                        ),
                        false,
                        false
                );
                showPossibleMoves(movablePieces.get(0).getFirst(), movablePieces.get(0).getSecond(), true);
            } else {
                highlightCells(possibleMoveColor, false);
            }
        }
    }

    private boolean hasNoPiecesLeft() {
        // True when the local player's counter has reached zero; the opponent's count is not
        // checked.
        return isPlayer2Role() && secondPlayerPieces == 0 || !isPlayer2Role() && firstPlayerPieces == 0;
    }

    // 1 and 2 are the two colours of men, 11 and 22 their kings
    private int pieceDrawable(int piece) {
        // Any other code, including an empty cell, maps to a transparent image.
        switch (piece) {
            case 1:
                return R.drawable.ic_disc_default;
            case 11:
                return R.drawable.ic_disc_default_king;
            case 2:
                return R.drawable.ic_disc_black;
            case 22:
                return R.drawable.ic_disc_black_king;
            default:
                return R.color.transparent;
        }
    }

    private void setMoveCellImages(int color) {
        // Puts the given resource in every destination cell. Callers pass the indicator to show
        // destinations, or a transparent value to clear them.
        if (possibleMoves.size() > 0) {
            for (Move m : possibleMoves) {
                getBackgroundImage(m.getToY(), m.getToX()).setImageResource(color);
            }
        }
    }

    private void animateSequence(final MoveSequence seq) {
        // Replays an opponent sequence one step at a time. Each step animates, then onAnimationEnd
        // calls this method again with the remaining steps. The last step calls handleSelection
        // with canJump false, so the turn always ends there.
        final int srcRow = seq.getMoves().get(0).getFromY();
        int srcCol = seq.getMoves().get(0).getFromX();
        final int dstRow = seq.getMoves().get(0).getToY();
        final int dstCol = seq.getMoves().get(0).getToX();

        setMoveCellImages(defaultColor);
        possibleMoves.clear();

        getBackgroundImage(srcRow, srcCol).setBackgroundColor(defaultColor);
        getBackgroundImage(srcRow, srcCol).setImageResource(defaultColor);
        getBackgroundImage(dstRow, dstCol).setBackgroundColor(defaultColor);
        highlightCells(defaultColor, false);

        // The drawable and piece code are read before applyMove, because the source cell changes
        // once the move is applied.
        int drawable = pieceDrawable(currentState.getBoard()[srcRow][srcCol]);
        final int pieceType = currentState.getBoard()[srcRow][srcCol];

        currentState.applyMove(seq.getMoves().get(0), false);
        // A step crowns a man that reaches row 0 or row 7. A man moving from row 1 to row 0 gives
        // true; a king reaching row 7 gives false.
        final boolean becomesKing = (dstRow == 7 || dstRow == 0) && !isKingPiece(pieceType);

        // The return value is ignored here, because the remaining steps of the sequence already
        // define the chain.
        removeJumpedPiece(seq.getMoves().get(0));

        final ImageView imgAnimation = (ImageView) findCachedViewById(ViewIds.img_animation);
        imgAnimation.setVisibility(View.VISIBLE);
        imgAnimation.setImageResource(drawable);
        // A hardware layer is used during the slide and reset in onAnimationEnd.
        imgAnimation.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Clearing the flag blocks taps while the overlay moves.
        setTimerRunning(false);

        float deltaX;
        float cellSize;
        int deltaRow;
        if (!isPlayer2Role()) {
            // In the host's view, cell (r, c) sits at x = size*c and y = board top + size*r. With
            // cellSize 100 and step (5,2)->(4,3), the overlay starts at (200, top+500) and moves
            // +100 in x and -100 in y.
            float startX = (float) getCellSize() * srcCol;
            LinearLayout background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
            float startY = background.getY() + (float) getCellSize() * srcRow;
            imgAnimation.setX(startX);
            imgAnimation.setY(startY);
            deltaX = (float) getCellSize() * (dstCol - srcCol);
            cellSize = getCellSize();
            deltaRow = dstRow - srcRow;
        } else {
            // the board is drawn rotated for the second player
            float startX = (float) getCellSize() * (7 - srcCol);
            LinearLayout background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
            float startY = background.getY() + (float) getCellSize() * (7 - srcRow);
            imgAnimation.setX(startX);
            imgAnimation.setY(startY);
            // Deltas are mirrored. The same step (5,2)->(4,3) for the second player starts at x
            // 500 and y top+200, and moves -100 in x and +100 in y.
            deltaX = (float) getCellSize() * (srcCol - dstCol);
            cellSize = getCellSize();
            deltaRow = srcRow - dstRow;
        }

        // The translation is relative to the position set by setX and setY, and lasts 700 ms.
        TranslateAnimation a = new TranslateAnimation(0.0F, deltaX, 0.0F, cellSize * deltaRow);
        a.setDuration(700L);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                imgAnimation.setVisibility(View.GONE);
                imgAnimation.setLayerType(View.LAYER_TYPE_NONE, null);

                String sTag;
                if (becomesKing) {
                    sTag = "king";
                } else {
                    sTag = "move";
                }
                playSound(sTag);
                // Redraws from the state after the overlay is hidden, so the piece appears at its
                // destination.
                refreshBoard(getCurrentState());
                if (seq.getMoves().size() > 1) {
                    // Removes the finished step from the sequence's list before recursing on the
                    // rest.
                    seq.getMoves().remove(0);
                    animateSequence(new MoveSequence(seq.getMoves()));
                } else {
                    setHighlightedCell(new Pair<>(dstRow, dstCol));
                    Pair<Integer, Integer> cell = getHighlightedCell();
                    // When show-last-move is on, the destination of the opponent's last step gets
                    // an orange rounded background. animateMove clears it on the next local step.
                    if (cell != null && isShowLastMove()) {
                        AppUtilsKt.setRoundedBackground(
                                getBackgroundImage(cell.getFirst(), cell.getSecond()),
                                6, R.color.orange, 0, null
                        );
                    }

                    handleSelection(pieceType, dstRow, dstCol, false, becomesKing);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        imgAnimation.startAnimation(a);
    }

    private void animateMove(Move moveNode) {
        // Plays one local step. It applies the step to the state, records it in the buffer, fades
        // any captured piece and slides the overlay for 700 ms. On finish, it redraws the board
        // and passes the capture and crown flags to handleSelection.
        int srcRow = moveNode.getFromY();
        int srcCol = moveNode.getFromX();
        final int dstRow = moveNode.getToY();
        final int dstCol = moveNode.getToX();

        // Destination indicators are cleared before possibleMoves is emptied; otherwise the
        // indicator images would remain.
        setMoveCellImages(android.R.color.transparent);
        possibleMoves.clear();

        getBackgroundImage(srcRow, srcCol).setBackgroundColor(defaultColor);
        getBackgroundImage(srcRow, srcCol).setImageResource(android.R.color.transparent);
        getBackgroundImage(dstRow, dstCol).setBackgroundColor(defaultColor);
        highlightCells(defaultColor, false);

        int drawable = pieceDrawable(currentState.getBoard()[srcRow][srcCol]);
        final int pieceType = currentState.getBoard()[srcRow][srcCol];

        currentState.applyMove(new Move(srcRow, srcCol, dstRow, dstCol, false), false);

        // Removes the marker for the opponent's last step.
        Pair<Integer, Integer> cell = highlightedCell;
        if (cell != null) {
            getBackgroundImage(cell.getFirst(), cell.getSecond()).setBackground(null);
        }

        ArrayList<Integer> turnBuffer;
        if (isPlayer2Role()) {
            turnBuffer = secondMoveBuffer;
        } else {
            turnBuffer = firstMoveBuffer;
        }
        // Values are added in the order srcRow, srcCol, dstRow, dstCol, which is the order
        // applyRemoteMoves reads them.
        turnBuffer.add(Integer.valueOf(srcRow));
        turnBuffer.add(Integer.valueOf(srcCol));
        turnBuffer.add(Integer.valueOf(dstRow));
        turnBuffer.add(Integer.valueOf(dstCol));

        final boolean becomesKing = (dstRow == 7 || dstRow == 0) && !isKingPiece(pieceType);

        // True only for a two-square diagonal step, that is, a capture. handleSelection then
        // checks for further jumps.
        final boolean jumpsFollow = removeJumpedPiece(moveNode);

        final ImageView imgAnimation = (ImageView) findCachedViewById(ViewIds.img_animation);
        imgAnimation.setVisibility(View.VISIBLE);
        imgAnimation.setImageResource(drawable);
        imgAnimation.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setTimerRunning(false);

        float deltaX;
        float cellSize;
        int deltaRow;
        if (!isPlayer2Role()) {
            float startX = (float) getCellSize() * srcCol;
            LinearLayout background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
            float startY = background.getY() + (float) getCellSize() * srcRow;
            imgAnimation.setX(startX);
            imgAnimation.setY(startY);
            deltaX = (float) getCellSize() * (dstCol - srcCol);
            cellSize = getCellSize();
            deltaRow = dstRow - srcRow;
        } else {
            // the board is drawn rotated for the second player
            float startX = (float) getCellSize() * (7 - srcCol);
            LinearLayout background = (LinearLayout) findCachedViewById(ViewIds.ll_background);
            float startY = background.getY() + (float) getCellSize() * (7 - srcRow);
            imgAnimation.setX(startX);
            imgAnimation.setY(startY);
            deltaX = (float) getCellSize() * (srcCol - dstCol);
            cellSize = getCellSize();
            deltaRow = srcRow - dstRow;
        }

        TranslateAnimation a = new TranslateAnimation(0.0F, deltaX, 0.0F, cellSize * deltaRow);
        a.setDuration(700L);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                imgAnimation.setVisibility(View.GONE);

                String sTag;
                if (becomesKing) {
                    sTag = "king";
                } else {
                    sTag = "move";
                }
                playSound(sTag);
                refreshBoard(getCurrentState());
                // Reopens or ends the turn; this step leaves the timer flag off until
                // handleSelection decides.
                handleSelection(pieceType, dstRow, dstCol, jumpsFollow, becomesKing);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        imgAnimation.startAnimation(a);
    }

    private void applyRemoteMoves(ArrayList<Long> moves) {
        // Decodes an opponent turn from groups of four values; integer division drops one to three
        // trailing values. For example, [5,2,3,4,3,4,1,2] gives the steps (5,2)->(3,4) and
        // (3,4)->(1,2). The list passed in is consumed.
        ArrayList<Move> moveList = new ArrayList<>();
        int moveCount = moves.size() / 4;
        for (int i = 0; i < moveCount; i++) {
            Long fromRow = moves.get(0);
            Long fromCol = moves.get(1);
            Long toRow = moves.get(2);
            Long toCol = moves.get(3);
            // Any null or off-board value abandons the whole turn, including steps already
            // decoded.
            if (fromRow == null || fromCol == null || toRow == null || toCol == null
                    || !isOnBoard(fromRow, fromCol) || !isOnBoard(toRow, toCol)) {
                return;
            }
            moveList.add(new Move((int) fromRow.longValue(), (int) fromCol.longValue(),
                    (int) toRow.longValue(), (int) toCol.longValue(), false));
            // the next move always starts at index 0
            moves.remove(0);
            moves.remove(0);
            moves.remove(0);
            moves.remove(0);
        }
        if (moveList.isEmpty()) {
            return;
        }
        // The state receives the full sequence before the steps are animated.
        currentState.setMoveSequence(new MoveSequence(moveList));

        // animateSequence applies the steps to the board one at a time as each animation ends.
        animateSequence(new MoveSequence(moveList));
    }

    private boolean isOnBoard(long row, long col) {
        // The row is bounds-checked before it is cast and used to read that row's length.
        return row >= 0 && row < currentState.getBoard().length
                && col >= 0 && col < currentState.getBoard()[(int) row].length;
    }

    private boolean showPossibleMoves(int rowPosition, int colPosition, boolean premover) {
        // Shows the destinations of the piece at the cell. It returns true only with two or more
        // moves, where the player must choose. With exactly one, the move is played at once unless
        // premover is set, and false is returned. With none, it returns false and nothing is
        // shown.
        setMoveCellImages(android.R.color.transparent);
        possibleMoves.clear();
        possibleMoves = currentState.generateMoves(rowPosition, colPosition, false);
        if (possibleMoves.size() > 0) {
            setMoveCellImages(R.drawable.ic_indicator_valid);
            if (possibleMoves.size() == 1) {
                if (!premover) {
                    animateMove(possibleMoves.get(0));
                }
                return false;
            }
            // During a capture chain, selection is locked to this piece: movablePieces holds only
            // it, and the timer is restarted so taps are accepted.
            if (pieceSelected) {
                setTimerRunning(true);
                // show only one - color
                movablePieces.clear();
                movablePieces.add(new Pair<>(rowPosition, colPosition));
                getBackgroundImage(movablePieces.get(0).getFirst(), movablePieces.get(0).getSecond())
                        .setBackgroundColor(selectedColor);
                selectedPiece = new BoardSpot(
                        movablePieces.get(0).getFirst(),
                        movablePieces.get(0).getSecond(),
                        getBackgroundImage(
                                movablePieces.get(0).getFirst(),
                                movablePieces.get(0).getSecond()
                        ),
                        false,
                        false
                );
            }
            if (isLocalTurn()) {
                setMoveCellImages(R.drawable.ic_indicator_valid);
            }

            return true;
        }
        return false;
    }

    private boolean isMovableCell(int row, int col) {
        // Linear scan over movablePieces, so duplicates do no harm. The Integer == int comparison
        // unboxes and compares values.
        boolean result = false;
        for (Pair<Integer, Integer> m : movablePieces) {
            if (m.getFirst() == row && m.getSecond() == col) {
                result = true;
            }
        }
        return result;
    }

    public final BoardSpot getSelectedPiece() {
        return selectedPiece;
    }

    public final void setSelectedPiece(BoardSpot selectedPiece) {
        this.selectedPiece = selectedPiece;
    }

    public final int getSelectedColor() {
        return selectedColor;
    }

    public final Pair<Integer, Integer> getHighlightedCell() {
        return highlightedCell;
    }

    public final void setHighlightedCell(Pair<Integer, Integer> highlightedCell) {
        this.highlightedCell = highlightedCell;
    }

    public final int getPossibleMoveColor() {
        return possibleMoveColor;
    }

    public final ArrayList<Pair<Integer, Integer>> getMovablePieces() {
        return movablePieces;
    }

    public final int getDefaultColor() {
        return defaultColor;
    }

    // used when capture
    public final boolean removeJumpedPiece(Move move) {
        // A capture is recognised only as a diagonal step of exactly two rows and two columns; the
        // jumped cell is the midpoint. For (5,2)->(3,4), the row difference is 2 and the column
        // difference is -2, giving displacement (-1,+1), so cell (4,3) fades. Any other step
        // returns false and leaves the counters unchanged.
        int displacementRow;
        int displacementCol;
        boolean canJump = true;
        int sourceRow = move.getFromY();
        int sourceCol = move.getFromX();
        int destinationRow = move.getToY();
        int destinationCol = move.getToX();
        if (sourceRow - destinationRow == 2 && sourceCol - destinationCol == -2) {
            displacementRow = -1;
            displacementCol = 1;
        } else if (sourceRow - destinationRow == 2 && sourceCol - destinationCol == 2) {
            displacementRow = -1;
            displacementCol = -1;
        } else if (sourceRow - destinationRow == -2 && sourceCol - destinationCol == 2) {
            displacementRow = 1;
            displacementCol = -1;
        } else if (sourceRow - destinationRow == -2 && sourceCol - destinationCol == -2) {
            displacementRow = 1;
            displacementCol = 1;
        } else {
            return false;
        }
        // The jumped piece belongs to the side not moving.
        if (isFirstPlayerSide()) {
            secondPlayerPieces--;
        } else {
            firstPlayerPieces--;
        }
        // Only the cell view fades here; refreshBoard later redraws that cell from currentState.
        fadeOutView(getBackgroundImage(sourceRow + displacementRow, sourceCol + displacementCol));
        return canJump;
    }

    public View findCachedViewById(int id) {
        // The cache map is created on first use, and a view found once is served from it
        // afterwards.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final boolean isKingPiece(int piece) {
        // Codes 11 and 22 are kings, matching pieceDrawable.
        return piece == 11 || piece == 22;
    }

    public final void setInteractive(boolean interactive) {}

    @Override
    public void onBackPressed() {
        // The back button runs the same quit action as the bottom bar's quit button.
        createQuitAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only when finishIfRestored returns true.
        if (finishIfRestored(savedInstanceState)) {
            ContextCompat.getColor(this, R.color.beige);
            // Selected pieces and mandatory pieces share the green-opacity colour. defaultColor is
            // the transparent value that clearing restores.
            selectedColor = ContextCompat.getColor(this, R.color.greenOpacity);
            possibleMoveColor = ContextCompat.getColor(this, R.color.greenOpacity);
            defaultColor = ContextCompat.getColor(this, R.color.transparent);
            ContextCompat.getColor(this, R.color.orangeOpacity);

            // The grid must exist before refreshBoard below reads its cells.
            setupBoard();
            setupBottomField();

            ((TopField) findCachedViewById(ViewIds.topfield)).startClock(isFirstPlayerSide(), 50000L, false);

            // Host or joiner role is chosen here. isPlayer2Role also selects the move buffer, the
            // capture list and the board orientation used in animations.
            if (!isPlayer2Role()) {
                startAsHost();
            } else {
                joinAsSecondPlayer();
            }

            // Registers the decoder for opponent turns.
            handleChatChildListener(getMoveListHandler());

            // Pieces are placed only after the grid and the listener are set up, and are then
            // drawn.
            currentState.setupBoard();
            refreshBoard(currentState);
        }
    }
}
