/*
 * Runs a checkers game for two players sharing one device, on an 8x8 grid whose piece layout lives
 * in a CheckersState. A tap goes to the cell click handler, which either selects a piece of the
 * side to move and shows its destinations or, on an empty dark cell, plays the matching move
 * through executeMove. executeMove updates the state at once and animates a floating disc. When
 * the animation ends it redraws the board and calls selectCell, which either continues a capture
 * chain or passes the turn and recomputes which pieces may move under forced capture. The timer
 * flag also gates input: clicks are ignored while it is false, as during every move animation, and
 * snapshots taken before each turn let the bottom field's action restore the previous position.
 */
package com.dorvolio.online.boardgames.Checkers;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.BoardSpot;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class CheckersMultiplayer extends ActivityGame {
    /**
     * The game model; it stays null until initBoard runs, and every read through getState or the
     * checks below throws while it is unset.
     */
    public CheckersState state;
    /**
     * True while the side that just captured must keep jumping with the same piece; it keeps the
     * turn from switching, is passed to generateMoves, and stops executeMove from taking a new
     * history snapshot mid-chain.
     */
    private boolean continuingJump;
    /**
     * Moves whose destination cells currently show the valid-move indicator; the indicators must
     * be removed through setPossibleMoveImage before the list is replaced, or they stay on the
     * board.
     */
    private ArrayList<Move> possibleMoves = new ArrayList<>();
    /**
     * The cell of the piece the player has picked; its background carries highlightColor until
     * cleared, and the click handler uses it as the source for taps on empty cells.
     */
    private BoardSpot selectedField;
    private int highlightColor;
    /**
     * Start cells the side to move is limited to under forced capture, as (row, column); an empty
     * list puts no limit on which own piece may be picked.
     */
    private ArrayList<Pair<Integer, Integer>> selectableCells = new ArrayList<>();
    /**
     * Destination of the last move, marked with a rounded orange background when last-move display
     * is on; the next move or a restore removes that mark first.
     */
    private Pair<Integer, Integer> pendingCell;
    private int possibleColor;
    private int transparentColor;
    /**
     * Snapshots taken before the first move of each turn, newest at index 0; the restore action
     * takes and removes the front entry.
     */
    private ArrayList<CheckersState> stateHistory = new ArrayList<>();

    /**
     * These static forwarders let the anonymous handlers below reach the private instance methods;
     * each only passes its arguments on.
     */
    public static final void selectCellStatic(CheckersMultiplayer multiplayer, int piece, int row, int col, boolean jumped, boolean promoted) {
        multiplayer.selectCell(piece, row, col, jumped, promoted);
    }

    public static final void highlightCellsStatic(CheckersMultiplayer multiplayer, int color, boolean animate) {
        multiplayer.highlightCells(color, animate);
    }

    public static final void drawStateStatic(CheckersMultiplayer multiplayer, CheckersState newState) {
        multiplayer.drawState(newState);
    }

    public static final void executeMoveStatic(CheckersMultiplayer multiplayer, Move move) {
        multiplayer.executeMove(move);
    }

    public static final boolean isSelectableStatic(CheckersMultiplayer multiplayer, int row, int col) {
        return multiplayer.isSelectable(row, col);
    }

    public static final void clearSelectionStatic(CheckersMultiplayer multiplayer) {
        multiplayer.clearSelection();
    }

    public static final void refreshSelectable(CheckersMultiplayer multiplayer) {
        multiplayer.refreshSelectableCells();
    }

    // A move of two cells diagonally jumps over the piece in between.
    public final boolean performJump(Move move) {
        boolean jumped = false;
        Intrinsics.checkNotNullParameter(move, "move");
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        int toY = move.getToY();
        int toX = move.getToX();
        // Each branch matches one diagonal two cells long and fades the view of the cell in
        // between; for a move from (5,2) to (3,4), rowDiff is 2 and fromX - toX is -2, so cell
        // (4,3) fades. A one-step move matches no branch, fades nothing and returns false.
        int rowDiff = fromY - toY;
        if(rowDiff == 2 && fromX - toX == -2) {
            fadeOutView(this.getBackgroundImage(fromY - 1, fromX + 1));
            jumped = true;
        }
        else if(rowDiff == 2 && fromX - toX == 2) {
            fadeOutView(this.getBackgroundImage(fromY - 1, fromX - 1));
            jumped = true;
        }
        else if(rowDiff == -2 && fromX - toX == 2) {
            fadeOutView(this.getBackgroundImage(fromY + 1, fromX - 1));
            jumped = true;
        }
        else if(rowDiff == -2 && fromX - toX == -2) {
            fadeOutView(this.getBackgroundImage(fromY + 1, fromX + 1));
            jumped = true;
        }

        return jumped;
    }

    private final void refreshSelectableCells() {
        // Each forced sequence contributes the start cell of its first move; with forced capture
        // off or no jump available the list ends up empty.
        ArrayList<Pair<Integer, Integer>> cells = new ArrayList<>();

        for(MoveSequence sequence : this.getTurnList()) {
            Move firstMove = (Move)sequence.getMoves().get(0);
            cells.add(new Pair(Integer.valueOf(firstMove.getFromY()), Integer.valueOf(firstMove.getFromX())));
        }

        this.selectableCells = cells;
        if(this.selectableCells.size() > 0) {
            // With exactly one candidate the piece is selected for the player and its destinations
            // are shown with onlyShow true, so a lone move is displayed but not played
            // automatically. With several, all candidates are tinted with possibleColor and the
            // player chooses.
            if(this.selectableCells.size() == 1) {
                this.getBackgroundImage(((Number)this.selectableCells.get(0).getFirst()).intValue(), ((Number)this.selectableCells.get(0).getSecond()).intValue()).setBackgroundColor(this.highlightColor);
                // Setting selectedField here lets a tap on an empty destination play the move
                // without first tapping the piece.
                this.selectedField = new BoardSpot(((Number)this.selectableCells.get(0).getFirst()).intValue(), ((Number)this.selectableCells.get(0).getSecond()).intValue(), this.getBackgroundImage(((Number)this.selectableCells.get(0).getFirst()).intValue(), ((Number)this.selectableCells.get(0).getSecond()).intValue()), false, false);
                this.showPossibleMoves(((Number)this.selectableCells.get(0).getFirst()).intValue(), ((Number)this.selectableCells.get(0).getSecond()).intValue(), true);
            }
            else {
                this.highlightCells(this.possibleColor, false);
            }
        }

    }

    private final ArrayList<MoveSequence> getTurnList() {
        ArrayList<MoveSequence> turnList;
        // Without forced capture no jump restricts the choice of piece.
        if(!this.isForcedCapture()) {
            return new ArrayList<>();
        }
        // The first player's side uses white's jump sequences, the other side black's.
        if(this.isFirstPlayerSide()) {
            CheckersState currentState = this.state;
            if(currentState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            turnList = currentState.getWhiteJumps();
        }
        else {
            CheckersState currentState = this.state;
            if(currentState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            turnList = currentState.getBlackJumps();
        }

        return turnList;
    }

    private final void initBoard() {
        // The state is built with the forced-capture setting before the grid, because the cell
        // color function passed to createGrid reads it through getState, which throws while it is
        // unset.
        this.state = new CheckersState(this.isForcedCapture());
        LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(background, "ll_background");
        this.createGrid(background, 8, 8, this.createCellClickHandler(), this.createCellColorFunction(), null, null, Integer.valueOf(6), null, true, false);
    }

    private final void initBottomField() {
        // Passes the player-side action (also used by onBackPressed), a settings opener and the
        // restore action from createEndTurnAction to the bottom field.
        BottomField.setButtonActions$default((BottomField)this.findCachedViewById(ViewIds.bottomfield), this.createPlayerSideAction(), null, null, new kotlin.jvm.functions.Function0() {
            public final void openSettings() {
                openSettingsDialog(true, false, false, false, true, true, null).invoke();
            }

            public Unit invoke() {
                this.openSettings();
                return Unit.INSTANCE;
            }

        }, this.createEndTurnAction(), null, null, null, null, 486, null);
    }

    private final kotlin.jvm.functions.Function0<Unit> createEndTurnAction() {
        return new kotlin.jvm.functions.Function0() {
            public final void endTurn() {
                // Restoring acts only while input is accepted, the game is not over and at least
                // one snapshot exists; during a move animation the timer flag is false, so a press
                // then does nothing.
                if(CheckersMultiplayer.this.getTimerRunning() && !CheckersMultiplayer.this.getGameEnded() && CheckersMultiplayer.this.getStateHistory().size() > 0) {
                    // The last-move mark, selection, indicators and forced-capture tints are
                    // cleared before the older state is drawn, since drawState only replaces disc
                    // images and leaves cell backgrounds as they are.
                    Pair<Integer, Integer> lastCell = CheckersMultiplayer.this.getPendingCell();
                    if(lastCell != null) {
                        View lastView = (View)CheckersMultiplayer.this.getBackgroundImage(lastCell.getFirst(), lastCell.getSecond());
                        lastView.setBackground(null);
                    }

                    CheckersMultiplayer.clearSelectionStatic(CheckersMultiplayer.this);
                    CheckersMultiplayer.this.getPossibleMoves().clear();
                    CheckersMultiplayer.this.highlightCells(CheckersMultiplayer.this.getTransparentColor(), false);
                    CheckersMultiplayer.this.getSelectableCells().clear();
                    CheckersMultiplayer multiplayer = CheckersMultiplayer.this;
                    // The newest snapshot is drawn, made the live state, then removed, so repeated
                    // presses step back one turn at a time.
                    Object previousState = CheckersMultiplayer.this.getStateHistory().get(0);
                    Intrinsics.checkNotNullExpressionValue(previousState, "turnList.get(0)");
                    CheckersMultiplayer.drawStateStatic(multiplayer, (CheckersState)previousState);
                    multiplayer = CheckersMultiplayer.this;
                    previousState = CheckersMultiplayer.this.getStateHistory().get(0);
                    Intrinsics.checkNotNullExpressionValue(previousState, "turnList.get(0)");
                    multiplayer.setState((CheckersState)previousState);
                    CheckersMultiplayer.this.getStateHistory().remove(0);
                    // The turn goes back to the side whose move was just undone; within a jump
                    // chain that side still has it.
                    if(!CheckersMultiplayer.this.continuingJump) {
                        CheckersMultiplayer.this.setFirstPlayerSide(!CheckersMultiplayer.this.isFirstPlayerSide());
                    }
                    CheckersMultiplayer.this.continuingJump = false;
                    ((TopField)CheckersMultiplayer.this.findCachedViewById(ViewIds.topfield)).setTurn(CheckersMultiplayer.this.isFirstPlayerSide());
                    // refreshMoves runs on the restored state before refreshSelectableCells reads
                    // its jump lists through getTurnList.
                    CheckersMultiplayer.this.getState().refreshMoves();
                    CheckersMultiplayer.refreshSelectable(CheckersMultiplayer.this);
                }

            }

            public Unit invoke() {
                this.endTurn();
                return Unit.INSTANCE;
            }

        };
    }

    /**
     * Called when a move's animation ends, with the moved piece's value from before the move.
     * After a capture, if canJump still holds for the landing cell and the piece was not just
     * promoted, the chain continues: the turn stays, the landing cell becomes the selection, and
     * showPossibleMoves plays a lone follow-up jump at once.
     */
    private final void selectCell(int piece, int row, int col, boolean jumped, boolean promoted) {
        if(jumped) {
            if(this.state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            if(this.state.canJump(row, col) && !promoted) {
                this.continuingJump = true;
                this.selectedField = new BoardSpot(row, col, this.getBackgroundImage(row, col), this.isKing(piece), false);
                this.showPossibleMoves(row, col, false);
                return;
            }
        }

        CheckersState currentState = this.state;
        if(this.state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }

        // Only when no chain continues is the outcome checked; a non-null side ends the game,
        // otherwise the turn passes, the forced-capture candidates are rebuilt for the new side
        // and input is accepted again.
        PlayerSide outcome = currentState.getOutcome();
        if(outcome != null) {
            this.endGameWithWinner(outcome);
        }
        else {
            this.setFirstPlayerSide(!this.isFirstPlayerSide());
            ((TopField)this.findCachedViewById(ViewIds.topfield)).setTurn(this.isFirstPlayerSide());
            this.continuingJump = false;
            this.selectableCells.clear();
            this.refreshSelectableCells();
            this.setTimerRunning(true);
        }

    }

    /**
     * Paints every forced-capture candidate with the given color; callers pass transparentColor to
     * remove the tints.
     */
    private final void highlightCells(int color, boolean animate) {
        Iterator<Pair<Integer, Integer>> iterator = this.selectableCells.iterator();

        while(iterator.hasNext()) {
            Pair<Integer, Integer> cell = iterator.next();
            this.getBackgroundImage(cell.getFirst(), cell.getSecond()).setBackgroundColor(color);
            if(animate) {
                // With animate set, each cell fades from 40% to full opacity over 300 ms; repeat
                // mode 2 is Animation.REVERSE and repeat count 2 adds two more passes, so the cell
                // fades in, out and in again.
                AlphaAnimation animation = new AlphaAnimation(0.4F, 1.0F);
                animation.setDuration(300L);
                animation.setRepeatMode(2);
                animation.setRepeatCount(2);
                this.getBackgroundImage(cell.getFirst(), cell.getSecond()).startAnimation(animation);
            }
        }

    }

    /**
     * Returns true only when the piece at (row, col) has two or more moves, which the click
     * handler takes as the cue to highlight and keep the selection. With one move it plays that
     * move at once unless onlyShow is set, and returns false; with none it returns false and shows
     * nothing.
     */
    private final boolean showPossibleMoves(int row, int col, boolean onlyShow) {
        // Old indicators are removed using the previous move list before it is cleared, since
        // afterwards nothing records where they were.
        this.setPossibleMoveImage(android.R.color.transparent);
        this.possibleMoves.clear();
        CheckersState currentState = this.state;
        if(this.state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }

        this.possibleMoves = CheckersState.generateMoves(currentState, row, col, this.continuingJump, 0, null);
        if(this.possibleMoves.size() > 0) {
            this.setPossibleMoveImage(com.dorvolio.online3d.classic.R.drawable.ic_indicator_valid);
            if(this.possibleMoves.size() == 1) {
                if(!onlyShow) {
                    Object onlyMove = this.possibleMoves.get(0);
                    Intrinsics.checkNotNullExpressionValue(onlyMove, "possibleMoves[0]");
                    this.executeMove((Move)onlyMove);
                }

                return false;
            }
            else {
                // In a capture chain with several follow-ups the candidates shrink to the jumping
                // piece alone and it is selected, so the click handler refuses any other piece;
                // input is also turned back on, since the animation that led here turned it off.
                if(this.continuingJump) {
                    this.setTimerRunning(true);
                    this.selectableCells.clear();
                    this.selectableCells.add(new Pair(Integer.valueOf(row), Integer.valueOf(col)));
                    this.getBackgroundImage(row, col).setBackgroundColor(this.highlightColor);
                    this.selectedField = new BoardSpot(row, col, this.getBackgroundImage(row, col), false, false);
                }

                this.setPossibleMoveImage(com.dorvolio.online3d.classic.R.drawable.ic_indicator_valid);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the selection highlight and the indicator images on the current destinations;
     * possibleMoves itself is left unchanged.
     */
    private final void clearSelection() {
        BoardSpot selected = this.selectedField;
        if(selected != null) {
            ImageView spotView = selected.getSpotView();
            if(spotView != null) {
                spotView.setBackgroundColor(this.transparentColor);
            }
        }

        this.selectedField = null;
        if(this.possibleMoves.size() > 0) {
            for(Move move : this.possibleMoves) {
                this.getBackgroundImage(move.getToY(), move.getToX()).setImageResource(this.transparentColor);
            }
        }

    }

    /**
     * Makes newState the live state and sets every cell's disc image from its board value; cell
     * backgrounds such as highlights and marks are not touched.
     */
    private final void drawState(CheckersState newState) {
        this.state = newState;
        int rows = this.getBoardSize();

        for(int row = 0; row < rows; ++row) {
            int cols = this.getBoardSize();

            for(int col = 0; col < cols; ++col) {
                this.getBackgroundImage(row, col).setImageResource(this.discImage(newState.getBoard()[row][col].intValue()));
            }
        }

    }

    /**
     * Clears indicators and tints, updates the model at once, then animates a floating copy of the
     * disc while input is off; the rest of the turn happens in the animation's end callback.
     */
    private final void executeMove(Move move) {
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        final int toY = move.getToY();
        final int toX = move.getToX();
        this.setPossibleMoveImage(android.R.color.transparent);
        this.possibleMoves.clear();
        // The source cell's disc image is cleared so that only the floating disc is seen moving.
        this.getBackgroundImage(fromY, fromX).setBackgroundColor(this.transparentColor);
        this.getBackgroundImage(fromY, fromX).setImageResource(this.transparentColor);
        this.getBackgroundImage(toY, toX).setBackgroundColor(this.transparentColor);
        this.highlightCells(this.transparentColor, false);
        if(this.state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }

        // Image and piece value are read before applyMove changes the board, so the animation
        // shows the disc as it was and the promotion check sees the unpromoted piece.
        int discResource = this.discImage(this.state.getBoard()[fromY][fromX].intValue());
        CheckersState currentState = this.state;
        if(this.state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }

        final int piece = currentState.getBoard()[fromY][fromX].intValue();
        // Only the first move of a turn is snapshotted, so one restore undoes a whole capture
        // chain.
        if(!this.continuingJump) {
            this.stateHistory.add(0, this.state.copyState());
        }

        CheckersState.applyMove(this.state, move, false, 2, null);
        // The previous last-move mark is removed here; the end callback marks the new destination.
        if(this.pendingCell != null) {
            Pair<Integer, Integer> lastCell = this.pendingCell;
            int lastRow = lastCell.getFirst();
            int lastCol = lastCell.getSecond();
            View lastView = (View)this.getBackgroundImage(lastRow, lastCol);
            lastView.setBackground(null);
        }

        final kotlin.jvm.internal.Ref.BooleanRef promote = new kotlin.jvm.internal.Ref.BooleanRef();
        promote.element = false;
        // A non-king piece ending on row 0 or row 7 counts as promoted; the flag sits in a
        // BooleanRef that the end callback reads for the sound and for selectCell.
        if((toY == 7 || toY == 0) && !this.isKing(piece)) {
            promote.element = true;
        }

        // jumped is true for any two-cell diagonal move and tells selectCell whether a capture
        // chain may continue.
        final boolean jumped = this.performJump(move);
        ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(animationView, "img_animation");
        animationView.setVisibility(View.VISIBLE);
        ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setImageResource(discResource);
        ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Input stays off until selectCell or showPossibleMoves turns it back on.
        this.setTimerRunning(false);
        // The overlay starts over the source cell: x is cellSize times the column, and y adds the
        // board layout's top offset; with a cell size of 100 and a move from (5,2) to (3,4), it
        // starts at (200, boardY + 500) and travels by (200, -200) over 700 ms.
        float startX = (float)this.getCellSize() * (float)fromX;
        LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(background, "ll_background");
        float startY = background.getY() + (float)this.getCellSize() * (float)fromY;
        ImageView movingView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(movingView, "img_animation");
        movingView.setX(startX);
        movingView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
        Intrinsics.checkNotNullExpressionValue(movingView, "img_animation");
        movingView.setY(startY);
        TranslateAnimation animation = new TranslateAnimation((float)0, (float)(this.getCellSize() * (toX - fromX)), (float)0, (float)(this.getCellSize() * (toY - fromY)));
        animation.setDuration(700L);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationRepeat(Animation repeated) {
            }

            public void onAnimationStart(Animation started) {
            }

            // Hides the overlay, plays the king or move sound, redraws the board from the already
            // updated state, records and optionally marks the destination, then hands over to
            // selectCell.
            public void onAnimationEnd(Animation ended) {
                ImageView animatedView = (ImageView)CheckersMultiplayer.this.findCachedViewById(ViewIds.img_animation);
                Intrinsics.checkNotNullExpressionValue(animatedView, "img_animation");
                animatedView.setVisibility(View.GONE);
                ((ImageView)CheckersMultiplayer.this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_NONE, null);
                if(promote.element) {
                    CheckersMultiplayer.this.playSound("king");
                }
                else {
                    CheckersMultiplayer.this.playSound("move");
                }

                CheckersMultiplayer.drawStateStatic(CheckersMultiplayer.this, CheckersMultiplayer.this.getState());
                CheckersMultiplayer.this.setPendingCell(new Pair<Integer, Integer>(Integer.valueOf(toY), Integer.valueOf(toX)));
                Pair<Integer, Integer> lastCell = CheckersMultiplayer.this.getPendingCell();
                if(lastCell != null && CheckersMultiplayer.this.isShowLastMove()) {
                    AppUtilsKt.setRoundedBackground$default(CheckersMultiplayer.this.getBackgroundImage(lastCell.getFirst(), lastCell.getSecond()), 6, com.dorvolio.online3d.classic.R.color.orange, 0, null, 12, null);
                }

                CheckersMultiplayer.selectCellStatic(CheckersMultiplayer.this, piece, toY, toX, jumped, promote.element);
            }
        }
        );
        ((ImageView)this.findCachedViewById(ViewIds.img_animation)).startAnimation(animation);
    }

    /**
     * Linear scan of the candidates; true if any entry equals (row, col).
     */
    private final boolean isSelectable(int row, int col) {
        boolean found = false;

        for(Pair<Integer, Integer> cell : this.selectableCells) {
            if(cell.getFirst() == row && cell.getSecond() == col) {
                found = true;
            }
        }

        return found;
    }

    // 1 and 2 are the two players' discs, 11 and 22 their kings.
    private final int discImage(int piece) {
        // Any other value, including 0 for an empty cell, maps to the transparent color, which
        // clears the cell's image.
        if(piece != 1) {
            if(piece != 2) {
                if(piece != 11) {
                    return piece != 22 ? com.dorvolio.online3d.classic.R.color.transparent : com.dorvolio.online3d.classic.R.drawable.ic_disc_black_king;
                }

                return com.dorvolio.online3d.classic.R.drawable.ic_disc_default_king;
            }

            return com.dorvolio.online3d.classic.R.drawable.ic_disc_black;
        }

        return com.dorvolio.online3d.classic.R.drawable.ic_disc_default;
    }

    /**
     * Sets the given image on the destination cell of every move in possibleMoves; nothing happens
     * when the list is empty.
     */
    private final void setPossibleMoveImage(int imageResource) {
        if(this.possibleMoves.size() > 0) {
            Iterator<Move> iterator = this.possibleMoves.iterator();

            while(iterator.hasNext()) {
                Move move = iterator.next();
                this.getBackgroundImage(move.getToY(), move.getToX()).setImageResource(imageResource);
            }
        }

    }

    public final BoardSpot getSelectedField() {
        return this.selectedField;
    }

    public final int getHighlightColor() {
        return this.highlightColor;
    }

    /**
     * Throws if called before initBoard has created the state.
     */
    public final CheckersState getState() {
        CheckersState currentState = this.state;
        if(this.state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }

        return currentState;
    }

    public final Pair<Integer, Integer> getPendingCell() {
        return this.pendingCell;
    }

    public final int getPossibleColor() {
        return this.possibleColor;
    }

    public final ArrayList<Pair<Integer, Integer>> getSelectableCells() {
        return this.selectableCells;
    }

    public final ArrayList<Move> getPossibleMoves() {
        return this.possibleMoves;
    }

    /**
     * Supplies each cell's background: dark squares, the only ones the click handler acts on, get
     * the transparent checkers cell and the rest the white cell.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, Integer> createCellColorFunction() {
        return new kotlin.jvm.functions.Function2() {
            public final int invoke(int row, int col) {
                return getState().isDarkSquare(row, col)
                        ? com.dorvolio.online3d.classic.R.drawable.background_cell_checkers_transparent
                        : com.dorvolio.online3d.classic.R.drawable.background_cell_checkers_white;
            }

            public Object invoke(Object row, Object col) {
                return Integer.valueOf(this.invoke(((Number)row).intValue(), ((Number)col).intValue()));
            }

        };
    }

    public final int getTransparentColor() {
        return this.transparentColor;
    }

    public final ArrayList<CheckersState> getStateHistory() {
        return this.stateHistory;
    }

    /**
     * Builds the tap handler for the grid; taps are ignored while input is off.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, Unit> createCellClickHandler() {
        return new kotlin.jvm.functions.Function2() {
            public final void handleClick(int row, int col) {
                if(CheckersMultiplayer.this.getTimerRunning()) {
                    if(CheckersMultiplayer.this.getState().isDarkSquare(row, col) && !CheckersMultiplayer.this.getGameEnded()) {
                        // On an empty square a tap matters only when a piece is selected: its
                        // moves are regenerated and the first one landing on the tapped cell is
                        // played; if none matches, nothing changes.
                        if(CheckersMultiplayer.this.getState().getBoard()[row][col].intValue() == 0) {
                            BoardSpot selected = CheckersMultiplayer.this.getSelectedField();
                            if(selected != null) {
                                Iterator iterator = CheckersState.generateMoves(CheckersMultiplayer.this.getState(), selected.getRow(), selected.getCol(), CheckersMultiplayer.this.continuingJump, 0, null).iterator();
                                Move item;

                                do {
                                    if(!iterator.hasNext()) {
                                        return;
                                    }

                                    item = (Move)iterator.next();
                                }
                                while(row != item.getToY() || col != item.getToX());

                                CheckersMultiplayer multiplayer = CheckersMultiplayer.this;
                                Intrinsics.checkNotNullExpressionValue(item, "item");
                                CheckersMultiplayer.executeMoveStatic(multiplayer, item);
                            }

                            return;
                        }

                        BoardSpot selected = CheckersMultiplayer.this.getSelectedField();
                        boolean sameAsSelected = selected != null && selected.getRow() == row && selected.getCol() == col;
                        boolean notSelectable = CheckersMultiplayer.this.getSelectableCells().size() > 0 && !CheckersMultiplayer.isSelectableStatic(CheckersMultiplayer.this, row, col);
                        boolean onlySelected = CheckersMultiplayer.this.getSelectableCells().size() == 1 && sameAsSelected;
                        // A piece is accepted if it is the single forced candidate tapped again,
                        // or if it belongs to the side to move, is not the current selection and
                        // passes the forced-capture filter; since && binds tighter than ||, the
                        // single-candidate case skips the other checks.
                        if(onlySelected || (CheckersMultiplayer.this.isFirstPlayerSide() && CheckersMultiplayer.this.getState().isWhite(CheckersMultiplayer.this.getState().getBoard()[row][col].intValue()) || !CheckersMultiplayer.this.isFirstPlayerSide() && CheckersMultiplayer.this.getState().isBlack(CheckersMultiplayer.this.getState().getBoard()[row][col].intValue())) && !sameAsSelected && !notSelectable) {
                            // With several moves the highlight moves from the old selection to
                            // this cell; with one move showPossibleMoves has already played it,
                            // and with none there is nothing to show, so in both cases the
                            // selection is cleared.
                            if(CheckersMultiplayer.this.showPossibleMoves(row, col, false)) {
                                BoardSpot previous = CheckersMultiplayer.this.getSelectedField();
                                if(previous != null) {
                                    ImageView previousView = previous.getSpotView();
                                    if(previousView != null) {
                                        previousView.setBackgroundColor(CheckersMultiplayer.this.getTransparentColor());
                                    }
                                }
                                CheckersMultiplayer.this.getBackgroundImage(row, col).setBackgroundColor(CheckersMultiplayer.this.getHighlightColor());

                                CheckersMultiplayer.this.setSelectedField(new BoardSpot(row, col, CheckersMultiplayer.this.getBackgroundImage(row, col), false, false));
                                return;
                            }

                            CheckersMultiplayer.clearSelectionStatic(CheckersMultiplayer.this);
                            return;
                        }
                    }

                    // Any other tap, on a light square, after the game ended, or on a piece that
                    // may not be picked, clears the selection and pulses the forced-capture
                    // candidates as a hint; with no candidates only the clearing is seen.
                    CheckersMultiplayer.clearSelectionStatic(CheckersMultiplayer.this);
                    CheckersMultiplayer.highlightCellsStatic(CheckersMultiplayer.this, CheckersMultiplayer.this.getPossibleColor(), true);
                }

            }

            public Object invoke(Object row, Object col) {
                this.handleClick(((Number)row).intValue(), ((Number)col).intValue());
                return Unit.INSTANCE;
            }

        };
    }

    public final void setState(CheckersState newState) {
        Intrinsics.checkNotNullParameter(newState, "<set-?>");
        this.state = newState;
    }

    public final void setSelectedField(BoardSpot spot) {
        this.selectedField = spot;
    }

    public final void setPendingCell(Pair<Integer, Integer> cell) {
        this.pendingCell = cell;
    }

    /**
     * King values are 11 and 22; every other value counts as not a king.
     */
    public final boolean isKing(int piece) {
        boolean king;
        switch(piece) {
            case 11:
            case 22: {
                king = true;
                break;
            }
            default: {
                king = false;
            }
        }

        return king;
    }

    /**
     * Views looked up by id, filled lazily by findCachedViewById.
     */
    private HashMap viewCache;

    public View findCachedViewById(final int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View v = (View) this.viewCache.get(i);
        // A null lookup result is stored too, but since get also returns null for it, the next
        // call searches again.
        if (v == null) {
            v = this.findViewById(i);
            this.viewCache.put(i, v);
        }
        return v;
    }


    /**
     * Back goes through the same player-side action as the bottom field.
     */
    public void onBackPressed() {
        this.createPlayerSideAction().invoke();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when finishIfRestored returns true; the start sound plays 400 ms later.
        if(this.finishIfRestored(savedInstanceState)) {
            (new Handler()).postDelayed((Runnable)(new Runnable() {
                public final void run() {
                    playSound("start");
                }
            }), 400L);
            this.setBoardSize(8);
            // Input starts enabled so the first player can tap at once.
            this.setTimerRunning(true);
            androidx.core.content.ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.beige);
            // Selection highlights and forced-capture tints use the same green.
            this.highlightColor = androidx.core.content.ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.greenOpacity);
            this.possibleColor = androidx.core.content.ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.greenOpacity);
            this.transparentColor = androidx.core.content.ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.transparent);
            androidx.core.content.ContextCompat.getColor(this, com.dorvolio.online3d.classic.R.color.orangeOpacity);
            // Order matters: initBoard creates the state, setupBoard prepares its board, and
            // drawState then paints it onto the grid.
            this.initBoard();
            this.initBottomField();
            CheckersState currentState = this.state;
            if(this.state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            currentState.setupBoard();
            currentState = this.state;
            if(this.state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            this.drawState(currentState);
        }

    }

}
