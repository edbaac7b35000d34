/*
 * Runs a checkers game on an 8x8 grid of tappable cells between a human, who plays white as the
 * first side and moves first, and a computer that plays black. Taps go through the click listener,
 * which selects a piece via selectPiece and plays a chosen destination through applyMove; computer
 * turns go through makeCpuMove and applySequence. Both animate an overlay piece, update the shared
 * CheckersState, and when the animation ends call handleCellTap, which either continues a capture
 * or passes the turn and, for the computer, schedules its move. The timer-running flag gates
 * input: it is switched off for each animation and on again only for the human. Snapshots taken
 * before human moves back the undo action.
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
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.BoardSpot;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online3d.classic.R;

import kotlin.Pair;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public final class CheckersCPU extends ActivityGame {
    /**
     * Lazy id-to-view map, filled by findCachedViewById and created on the first lookup.
     */
    private HashMap viewCache;
    /**
     * True from the moment the turn passes to the computer until its last animated step ends;
     * while set, no undo snapshot is taken, forced cells are not highlighted, and a capture is
     * never continued through handleCellTap.
     */
    private boolean cpuTurn = false;
    /**
     * Cell the human has picked, whose destinations are shown; null when nothing is selected, and
     * set to the forced piece when only one piece can capture.
     */
    private BoardSpot selectedCell;
    /**
     * Live game state that every move is applied to; showState replaces it and redraws all cells,
     * and undo swaps in a stored snapshot.
     */
    public CheckersState currentState;
    /**
     * Color values resolved in onCreate; highlight and hint come from the same color resource.
     */
    private int highlightColor;
    private int hintColor;
    private int clearColor;
    /**
     * Moves of the selected piece; their destination cells carry the valid-move icon, so
     * setMoveIndicators must clear them before the list is replaced.
     */
    private ArrayList<Move> possibleMoves = new ArrayList<>();
    /**
     * Start cells of the jumps the side to move must make under forced capture; when non-empty
     * only these pieces may be selected, and when empty any own piece may be.
     */
    private ArrayList<Pair<Integer, Integer>> candidateCells = new ArrayList<>();
    /**
     * Set while the human is in the middle of a multi-jump, so moves are generated for a
     * continuing capture and no new undo snapshot is taken.
     */
    private boolean isCapturing;
    /**
     * Landing cell of the computer's last completed sequence, marked with a rounded background;
     * the marker is removed at the start of the next computer move and on undo.
     */
    private Pair<Integer, Integer> previousCell;
    /**
     * Undo snapshots, newest at index 0; one is pushed before each human move that does not
     * continue a capture.
     */
    private ArrayList<CheckersState> stateHistory = new ArrayList<>();

    /**
     * Builds the state with the forced-capture setting and the 8x8 grid, whose taps go to the
     * click listener and whose cell drawables come from the color function; the grid must exist
     * before showState or any getBackgroundImage call.
     */
    private final void initBoard() {
        this.currentState = new CheckersState(this.isForcedCapture());
        LinearLayout background = (LinearLayout) this.findCachedViewById(ViewIds.ll_background);
        this.createGrid(background, 8, 8, this.createCellClickListener(), this.createCellColorFunction(), null, null, Integer.valueOf(6), null, true, false);
    }

    /**
     * Chooses one black sequence and animates it; jumps are preferred whenever any exist (see
     * pickSequences). At difficulty 0 the choice is random; otherwise each candidate is scored on
     * a copy of the state after the best white reply and a black follow-up. The list from
     * pickSequences is indexed by nextInt(size) or at position 0, so it must hold at least one
     * sequence.
     */
    private final void makeCpuMove() {
        MoveSequence sequence;
        if (this.getDifficulty() == 0) {
            ArrayList<MoveSequence> allPossibles = this.pickSequences(this.currentState);
            sequence = allPossibles.get(new Random().nextInt(allPossibles.size()));
        } else {
            ArrayList<Integer> pointsList = new ArrayList<>();
            ArrayList<MoveSequence> allPossibles = this.pickSequences(this.currentState);
            int size = allPossibles.size();
            // Starting threshold: a candidate only replaces index 0 if its score is below 5000,
            // and ties keep the earlier index; for example scores 4, 1, 1 give bestIndex 1.
            int bestScore = 5000;
            int bestIndex = 0;

            // Each candidate is followed by a white and a black sequence; the lowest resulting score wins
            for (int i = 0; i < size; i++) {
                // Each candidate runs on its own copy, so currentState stays untouched until the
                // chosen sequence is animated.
                CheckersState stateClone = this.currentState.copyState();
                MoveSequence candidate = allPossibles.get(i);
                CheckersState.applySequence(stateClone, stateClone, candidate, false, 4, null);
                CheckersState.applySequence(stateClone, stateClone, stateClone.bestWhiteSequence(stateClone), false, 4, null);
                CheckersState.applySequence(stateClone, stateClone, stateClone.bestBlackSequence(stateClone), false, 4, null);
                pointsList.add(Integer.valueOf(stateClone.getScore()));
                if (stateClone.getScore() < bestScore) {
                    bestScore = stateClone.getScore();
                    bestIndex = i;
                }
            }

            // Example: scores 3, 3, 3 make allEqual true, so the lookahead gives no preference and
            // bestBlackSequence on the live state decides; scores 3, 2, 3 pick index 1.
            int firstPoints = pointsList.get(0).intValue();
            boolean allEqual = true;
            for (Integer points : pointsList) {
                if (points == null || points.intValue() != firstPoints) {
                    allEqual = false;
                }
            }

            // When every candidate scores the same, fall back to the state's own choice
            if (allEqual) {
                sequence = this.currentState.bestBlackSequence(this.currentState);
            } else {
                sequence = allPossibles.get(bestIndex);
            }
        }

        // The sequence is animated one step at a time, and the turn passes back only after its
        // last step.
        this.applySequence(sequence);
    }

    /**
     * Runs after every animated move with the moved piece code, its landing row and column,
     * whether a human move captured, and whether the piece was just crowned. A human capture that
     * can jump again from the landing cell keeps the turn unless the piece was just crowned.
     * Otherwise the game end is checked, and if play goes on the side flips and the new side's
     * forced captures are computed.
     */
    private final void handleCellTap(int piece, int y, int x, boolean removeSuccessful, boolean higherThanKingRow) {
        if (!this.cpuTurn && removeSuccessful) {
            // A capturing human move may continue with another jump from the landing cell
            if (this.currentState.canJump(y, x) && !higherThanKingRow) {
                // Marking the capture makes the next generated moves and the undo logic treat this
                // as a continuation.
                this.isCapturing = true;
                this.selectedCell = new BoardSpot(y, x, this.getBackgroundImage(y, x), this.isKing(piece), false);
                // autoMove is false here, so a lone follow-up jump is played at once; with
                // several, selectPiece restarts the timer and pins the selection to this cell.
                selectPiece$default(this, y, x, false, 4, null);
                return;
            }
        }

        // A non-null side ends the game, and nothing further is scheduled.
        PlayerSide outcome = this.currentState.getOutcome();
        if (outcome != null) {
            this.gameEndedCPU(outcome, null);
        } else {
            // The side must flip before updateCandidates, because getPossibleSequences reads it to
            // choose white or black jumps.
            this.setFirstPlayerSide(!this.isFirstPlayerSide());
            ((TopField) this.findCachedViewById(ViewIds.topfield)).setTurn(this.isFirstPlayerSide());
            this.isCapturing = false;
            this.candidateCells.clear();
            if (!this.isFirstPlayerSide()) {
                // cpuTurn is set first so updateCandidates only records the forced cells without
                // highlighting or selecting anything.
                this.cpuTurn = true;
                this.updateCandidates();
                // The short delay lets the board redraw before the computer starts its move; the
                // timer stays off, so taps are ignored meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        CheckersCPU.makeCpuMove(CheckersCPU.this);
                    }
                }, 200L);
            } else {
                this.cpuTurn = false;
                this.updateCandidates();
                // Turning the timer on is what lets the click listener accept taps again.
                this.setTimerRunning(true);
            }
        }
    }

    /**
     * Paints every forced-capture start cell with the given color and, when animate is set, makes
     * each blink; an empty list does nothing.
     */
    private final void highlightCandidates(int color, boolean animate) {
        if (this.candidateCells.size() > 0) {
            for (Pair<Integer, Integer> cell : this.candidateCells) {
                this.getBackgroundImage(cell.getFirst(), cell.getSecond()).setBackgroundColor(color);
                if (animate) {
                    AlphaAnimation blinkAnimation = new AlphaAnimation(0.4F, 1.0F);
                    blinkAnimation.setDuration(300L);
                    // Repeat mode 2 is reverse and the count is 2, so the fade runs three times
                    // (in, out, in), about 900 ms in total.
                    blinkAnimation.setRepeatMode(2);
                    blinkAnimation.setRepeatCount(2);
                    this.getBackgroundImage(cell.getFirst(), cell.getSecond()).startAnimation(blinkAnimation);
                }
            }
        }
    }

    /**
     * Drops the current selection: its cell background is cleared and the icons on the
     * destinations in possibleMoves are wiped, though the list itself is kept.
     */
    private final void clearHighlights() {
        BoardSpot selected = this.selectedCell;
        if (selected != null) {
            ImageView spotView = selected.getSpotView();
            if (spotView != null) {
                spotView.setBackgroundColor(this.clearColor);
            }
        }

        this.selectedCell = null;
        if (this.possibleMoves.size() > 0) {
            for (Move move : this.possibleMoves) {
                this.getBackgroundImage(move.getToY(), move.getToX()).setImageResource(this.clearColor);
            }
        }
    }

    /**
     * Handles a tap on cell (x, y), where x indexes the board's first dimension (the row) and y
     * the second. A tap on an empty cell plays the matching move of the selected piece, a tap on
     * an own piece selects it if forced-capture rules allow, and anything else clears the
     * selection and blinks the forced pieces as a hint.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, Unit> createCellClickListener() {
        return new kotlin.jvm.functions.Function2() {
            @Override
            public Object invoke(Object x, Object y) {
                // Generic bridge from the Function2 interface: it unboxes both coordinates and
                // returns Unit.
                this.invoke(((Number) x).intValue(), ((Number) y).intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(int x, int y) {
                // The timer is off during animations and the computer's turn, so every tap then is
                // ignored.
                if (CheckersCPU.this.getTimerRunning()) {
                    if (CheckersCPU.this.getCurrentState().isDarkSquare(x, y) && !CheckersCPU.this.getGameEnded()) {
                        // Code 0 is an empty cell, so the tap is read as choosing a destination
                        // and never as a selection.
                        if (CheckersCPU.this.getCurrentState().getBoard()[x][y].intValue() == 0) {
                            BoardSpot selected = CheckersCPU.this.getSelectedCell();
                            if (selected != null) {
                                // Moves are regenerated from the selected cell with the current
                                // capture flag instead of being read from possibleMoves.
                                Iterator iterator = CheckersState.generateMoves(CheckersCPU.this.getCurrentState(), selected.getRow(), selected.getCol(), CheckersCPU.this.isCapturing, 0, null).iterator();

                                while (iterator.hasNext()) {
                                    Move move = (Move) iterator.next();
                                    // A move matches when its target row equals x and its target
                                    // column equals y; an empty cell that no move reaches does
                                    // nothing and keeps the selection.
                                    if (x == move.getToY() && y == move.getToX()) {
                                        CheckersCPU.applyMove(CheckersCPU.this, move);
                                        break;
                                    }
                                }
                            }

                            return;
                        }

                        BoardSpot selected = CheckersCPU.this.getSelectedCell();
                        boolean isSelected = selected != null && selected.getRow() == x && selected.getCol() == y;
                        // True when no capture is forced or the tapped cell is one of the forced
                        // start cells.
                        boolean isAllowed = !(CheckersCPU.this.getCandidateCells().size() > 0 && !CheckersCPU.isCandidate(CheckersCPU.this, x, y));
                        // Lets the lone forced piece, already pre-selected by updateCandidates, be
                        // tapped again to run selectPiece.
                        boolean onlyCandidateSelected = CheckersCPU.this.getCandidateCells().size() == 1 && isSelected;
                        boolean ownWhite = CheckersCPU.this.isFirstPlayerSide()
                                && CheckersCPU.this.getCurrentState().isWhite(CheckersCPU.this.getCurrentState().getBoard()[x][y].intValue());
                        boolean ownBlack = !CheckersCPU.this.isFirstPlayerSide()
                                && CheckersCPU.this.getCurrentState().isBlack(CheckersCPU.this.getCurrentState().getBoard()[x][y].intValue());

                        // Selection needs either that case or an own piece that is not already
                        // selected and passes the forced-capture filter; tapping the selected
                        // piece again otherwise falls through and clears it.
                        if (onlyCandidateSelected || (ownWhite || ownBlack) && !isSelected && isAllowed) {
                            // True means several moves exist, so the piece becomes the visible
                            // selection; false means there is no move, or a single one that
                            // selectPiece has already started.
                            if (CheckersCPU.selectPiece$default(CheckersCPU.this, x, y, false, 4, null)) {
                                BoardSpot previous = CheckersCPU.this.getSelectedCell();
                                if (previous != null) {
                                    ImageView spotView = previous.getSpotView();
                                    if (spotView != null) {
                                        spotView.setBackgroundColor(CheckersCPU.this.getClearColor());
                                    }
                                }
                                CheckersCPU.this.getBackgroundImage(x, y).setBackgroundColor(CheckersCPU.this.getHighlightColor());

                                CheckersCPU.this.setSelectedCell(new BoardSpot(x, y, CheckersCPU.this.getBackgroundImage(x, y), false, false));
                                return;
                            }

                            // There is no move to choose from here, or one is already under way,
                            // so the old selection is dropped.
                            CheckersCPU.clearHighlights(CheckersCPU.this);
                            return;
                        }
                    }

                    // Reached for light squares, an ended game, the opponent's piece or a piece
                    // barred by forced capture.
                    CheckersCPU.clearHighlights(CheckersCPU.this);
                    CheckersCPU.highlightCandidates(CheckersCPU.this, CheckersCPU.this.getHintColor(), true);
                }
            }
        };
    }

    /**
     * Gives each cell its background drawable: dark squares get the transparent cell and light
     * squares the white one.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, Integer> createCellColorFunction() {
        return new kotlin.jvm.functions.Function2() {
            @Override
            public Object invoke(Object x, Object y) {
                return Integer.valueOf(this.invoke(((Number) x).intValue(), ((Number) y).intValue()));
            }

            public final int invoke(int x, int y) {
                return CheckersCPU.this.getCurrentState().isDarkSquare(x, y) ? R.drawable.background_cell_checkers_transparent : R.drawable.background_cell_checkers_white;
            }
        };
    }

    /**
     * Sets the top panel for a computer opponent with the first side to move, and wires the bottom
     * panel to the player-side action, a settings dialog and the state-restoring action from
     * createConfirmAction.
     */
    private final void setupPanels() {
        ((TopField) this.findCachedViewById(ViewIds.topfield)).setupComputerOpponent();
        ((TopField) this.findCachedViewById(ViewIds.topfield)).setTurn(true);
        BottomField.setButtonActions$default((BottomField) this.findCachedViewById(ViewIds.bottomfield), this.createPlayerSideAction(), null, null, new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                CheckersCPU.this.openSettingsDialog(true, false, true, false, true, true, null).invoke();
            }
        }, this.createConfirmAction(), null, null, null, null, 486, null);
    }

    /**
     * Undo, allowed only while it is the human's turn with no animation running, the game still
     * live and a snapshot stored. Snapshots are only taken before human moves, so restoring the
     * newest also discards the computer's reply. Example: the human moves from S0 (S0 is pushed)
     * and the computer answers; undo redraws S0 and the human moves again.
     */
    private final kotlin.jvm.functions.Function0<Unit> createConfirmAction() {
        return new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            // Restores the last saved state from the history
            public final void perform() {
                if (CheckersCPU.this.getTimerRunning() && !CheckersCPU.this.getGameEnded() && CheckersCPU.this.getStateHistory().size() > 0) {
                    Pair<Integer, Integer> previous = CheckersCPU.this.getPreviousCell();
                    if (previous != null) {
                        // Clears the last-move marker of the computer move being undone.
                        CheckersCPU.this.getBackgroundImage(previous.getFirst(), previous.getSecond()).setBackground(null);
                    }
                    CheckersCPU.clearHighlights(CheckersCPU.this);
                    CheckersCPU.this.getPossibleMoves().clear();
                    CheckersCPU cpu = CheckersCPU.this;
                    // Candidate cells are repainted clear before the list is emptied, since
                    // highlightCandidates only touches listed cells.
                    CheckersCPU.highlightCandidates$default(cpu, cpu.getClearColor(), false, 2, null);
                    CheckersCPU.this.getCandidateCells().clear();
                    // showState redraws the pieces from the snapshot, that snapshot becomes the
                    // live state, and it is then dropped from history.
                    CheckersCPU.showState(CheckersCPU.this, CheckersCPU.this.getStateHistory().get(0));
                    CheckersCPU.this.setState(CheckersCPU.this.getStateHistory().get(0));
                    CheckersCPU.this.getStateHistory().remove(0);
                    CheckersCPU.this.isCapturing = false;
                    // The restored position always has the human to move; refreshMoves and
                    // updateCandidates rebuild its move lists and forced-capture hints.
                    CheckersCPU.this.setFirstPlayerSide(true);
                    CheckersCPU.this.getCurrentState().refreshMoves();
                    CheckersCPU.updateCandidates(CheckersCPU.this);
                }
            }
        };
    }

    public final BoardSpot getSelectedCell() {
        return this.selectedCell;
    }

    public final int getHighlightColor() {
        return this.highlightColor;
    }

    public final CheckersState getCurrentState() {
        return this.currentState;
    }

    public final Pair<Integer, Integer> getPreviousCell() {
        return this.previousCell;
    }

    public final int getHintColor() {
        return this.hintColor;
    }

    public final ArrayList<Pair<Integer, Integer>> getCandidateCells() {
        return this.candidateCells;
    }

    public final ArrayList<Move> getPossibleMoves() {
        return this.possibleMoves;
    }

    /**
     * Animates the first move of a computer sequence and, when the animation ends, recurses with
     * the remaining moves, so a multi-jump plays step by step. Only after the last step is the
     * last-move marker set and handleCellTap called without a capture flag, which hands the turn
     * back.
     */
    private final void applySequence(final MoveSequence seq) {
        int fromY = seq.getMoves().get(0).getFromY();
        int fromX = seq.getMoves().get(0).getFromX();
        final int toY = seq.getMoves().get(0).getToY();
        final int toX = seq.getMoves().get(0).getToX();
        this.setMoveIndicators(this.clearColor);
        this.possibleMoves.clear();
        this.getBackgroundImage(fromY, fromX).setBackgroundColor(this.clearColor);
        this.getBackgroundImage(fromY, fromX).setImageResource(this.clearColor);
        this.getBackgroundImage(toY, toX).setBackgroundColor(this.clearColor);
        highlightCandidates$default(this, this.clearColor, false, 2, null);
        // The drawable and piece code are read before the state changes, since the source cell is
        // empty afterwards.
        int pieceImage = this.pieceDrawable(this.currentState.getBoard()[fromY][fromX].intValue());
        final int movedPiece = this.currentState.getBoard()[fromY][fromX];
        // No snapshot during the computer's turn or a capture continuation; history only holds
        // positions from before a human move.
        if (!this.isCapturing && !this.cpuTurn) {
            this.stateHistory.add(0, this.currentState.copyState());
        }

        // The state is updated at once; only the visuals wait for the animation.
        CheckersState.applyMove(this.currentState, seq.getMoves().get(0), false, 2, null);
        Pair<Integer, Integer> previous = this.previousCell;
        if (previous != null) {
            this.getBackgroundImage(previous.getFirst(), previous.getSecond()).setBackground(null);
        }

        // Visual only: fades the jumped cell when this step is a two-cell diagonal.
        this.removeCapturedPiece(new Move(fromY, fromX, toY, toX, false, 16, null));
        final kotlin.jvm.internal.Ref.BooleanRef becameKing = new kotlin.jvm.internal.Ref.BooleanRef();
        becameKing.element = false;
        // Landing on row 0 or 7 with a piece that was not a king counts as crowning, which here
        // only chooses the sound.
        if ((toY == 7 || toY == 0) && !this.isKing(movedPiece)) {
            becameKing.element = true;
        }

        // Stopping the timer blocks taps until the turn returns to the human.
        this.setTimerRunning(false);
        ImageView animationView = (ImageView) this.findCachedViewById(ViewIds.img_animation);
        // A single overlay view carries the piece during the move, shown while it moves and
        // hidden after, with a hardware layer while it moves.
        animationView.setVisibility(View.VISIBLE);
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setImageResource(pieceImage);
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The overlay starts over the source cell, with x from the column and y offset by the
        // board's top. Example: cellSize 100 and source (2,3) give x 300 and y board top + 200; a
        // move to (3,4) then translates by (100, 100).
        float startX = (float) this.getCellSize() * fromX;
        LinearLayout background = (LinearLayout) this.findCachedViewById(ViewIds.ll_background);
        float startY = background.getY() + (float) this.getCellSize() * fromY;
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setX(startX);
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setY(startY);
        int deltaX = this.getCellSize() * (toX - fromX);
        int deltaY = this.getCellSize() * (toY - fromY);
        TranslateAnimation movingAnimation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
        movingAnimation.setDuration(700L);
        movingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageView animationView = (ImageView) CheckersCPU.this.findCachedViewById(ViewIds.img_animation);
                animationView.setVisibility(View.GONE);
                if (becameKing.element) {
                    CheckersCPU.this.playSound("king");
                } else {
                    CheckersCPU.this.playSound("move");
                }

                // The board is redrawn from the state only after the overlay is hidden, so the
                // piece appears at its landing cell at that moment.
                CheckersCPU.showState(CheckersCPU.this, CheckersCPU.this.getCurrentState());
                if (seq.getMoves().size() > 1) {
                    // Multi-jump: continue with the rest of the sequence
                    seq.getMoves().remove(0);
                    CheckersCPU.applySequence(CheckersCPU.this, new MoveSequence(seq.getMoves()));
                } else {
                    // cpuTurn is cleared before the marker check, so only isShowLastMove decides
                    // whether the marker is drawn, and handleCellTap then hands the turn to the
                    // human.
                    CheckersCPU.this.setCpuTurn(false);
                    CheckersCPU.this.setPreviousCell(new Pair<Integer, Integer>(Integer.valueOf(toY), Integer.valueOf(toX)));
                    Pair<Integer, Integer> lastCell = CheckersCPU.this.getPreviousCell();
                    if (lastCell != null && CheckersCPU.this.isShowLastMove() && !CheckersCPU.this.isCpuTurn()) {
                        AppUtilsKt.setRoundedBackground$default(CheckersCPU.this.getBackgroundImage(lastCell.getFirst(), lastCell.getSecond()), 6, R.color.orange, 0, null, 12, null);
                    }

                    // removeSuccessful is false, so computer jumps are never extended by
                    // handleCellTap; the sequence already holds every step.
                    CheckersCPU.handleCellTap(CheckersCPU.this, movedPiece, toY, toX, false, becameKing.element);
                }
            }
        });
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).startAnimation(movingAnimation);
    }

    /**
     * Animates one human move the same way as applySequence, but for a single step; whether it
     * captured is passed on to handleCellTap, which decides whether the same piece must jump
     * again.
     */
    private final void applyMove(Move move) {
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        final int toY = move.getToY();
        final int toX = move.getToX();
        this.setMoveIndicators(this.clearColor);
        this.possibleMoves.clear();
        this.getBackgroundImage(fromY, fromX).setBackgroundColor(this.clearColor);
        this.getBackgroundImage(fromY, fromX).setImageResource(this.clearColor);
        this.getBackgroundImage(toY, toX).setBackgroundColor(this.clearColor);
        highlightCandidates$default(this, this.clearColor, false, 2, null);
        int pieceImage = this.pieceDrawable(this.currentState.getBoard()[fromY][fromX].intValue());
        final int movedPiece = this.currentState.getBoard()[fromY][fromX];
        if (!this.isCapturing && !this.cpuTurn) {
            this.stateHistory.add(0, this.currentState.copyState());
        }

        // The state receives a new Move built from the coordinates, while the original move is
        // used for the capture check.
        CheckersState.applyMove(this.currentState, new Move(fromY, fromX, toY, toX, false, 16, null), false, 2, null);
        final kotlin.jvm.internal.Ref.BooleanRef becameKing = new kotlin.jvm.internal.Ref.BooleanRef();
        becameKing.element = false;
        if ((toY == 7 || toY == 0) && !this.isKing(movedPiece)) {
            becameKing.element = true;
        }

        // True only for a two-cell diagonal, which is what marks a capture for continuation.
        final boolean captured = this.removeCapturedPiece(move);
        ImageView animationView = (ImageView) this.findCachedViewById(ViewIds.img_animation);
        animationView.setVisibility(View.VISIBLE);
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setImageResource(pieceImage);
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The timer stays off until handleCellTap gives the turn back to the human or selectPiece
        // reopens it during a multi-jump.
        this.setTimerRunning(false);
        float startX = (float) this.getCellSize() * fromX;
        LinearLayout background = (LinearLayout) this.findCachedViewById(ViewIds.ll_background);
        float startY = background.getY() + (float) this.getCellSize() * fromY;
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setX(startX);
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).setY(startY);
        int deltaX = this.getCellSize() * (toX - fromX);
        int deltaY = this.getCellSize() * (toY - fromY);
        TranslateAnimation animation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
        animation.setDuration(700L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageView animationView = (ImageView) CheckersCPU.this.findCachedViewById(ViewIds.img_animation);
                animationView.setVisibility(View.GONE);
                ((ImageView) CheckersCPU.this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_NONE, null);
                if (becameKing.element) {
                    CheckersCPU.this.playSound("king");
                } else {
                    CheckersCPU.this.playSound("move");
                }
                CheckersCPU.showState(CheckersCPU.this, CheckersCPU.this.getCurrentState());
                CheckersCPU.handleCellTap(CheckersCPU.this, movedPiece, toY, toX, captured, becameKing.element);
            }
        });
        ((ImageView) this.findCachedViewById(ViewIds.img_animation)).startAnimation(animation);
    }

    /**
     * Only jumps are returned, and only with forced capture on. A non-empty result means the side
     * to move must capture.
     */
    private final ArrayList<MoveSequence> getPossibleSequences() {
        if (!this.isForcedCapture()) {
            return new ArrayList<>();
        }
        // The first side is white, so the human gets white jumps and the computer black ones.
        if (this.isFirstPlayerSide()) {
            return this.currentState.getWhiteJumps();
        }
        return this.currentState.getBlackJumps();
    }

    /**
     * Computes and shows the moves of the piece at (y, x). Returns true when several moves exist,
     * and false when there are none or exactly one. A lone move is played at once unless autoMove
     * is true, which updateCandidates uses to only pre-select the forced piece.
     */
    private final boolean selectPiece(int y, int x, boolean autoMove) {
        this.setMoveIndicators(this.clearColor);
        this.possibleMoves.clear();
        // Old icons are cleared before the list is replaced, so stale destinations do not keep
        // them.
        this.possibleMoves = CheckersState.generateMoves(this.currentState, y, x, this.isCapturing, 0, null);
        if (this.possibleMoves.size() > 0) {
            this.setMoveIndicators(R.drawable.ic_indicator_valid);
            if (this.possibleMoves.size() == 1) {
                // A single possible move is played right away unless only the selection is wanted
                if (!autoMove) {
                    this.applyMove(this.possibleMoves.get(0));
                }

                return false;
            }

            // During a multi-jump the timer, stopped by the last animation, is restarted so the
            // human can choose among jumps, and the selection is pinned by making this piece the
            // only candidate.
            if (this.isCapturing) {
                this.setTimerRunning(true);
                this.candidateCells.clear();
                this.candidateCells.add(new Pair<Integer, Integer>(Integer.valueOf(y), Integer.valueOf(x)));
                this.getBackgroundImage(y, x).setBackgroundColor(this.highlightColor);
                this.selectedCell = new BoardSpot(y, x, this.getBackgroundImage(y, x), false, false);
            }

            if (!this.cpuTurn) {
                this.setMoveIndicators(R.drawable.ic_indicator_valid);
            }

            return true;
        }
        return false;
    }

    /**
     * Rebuilds the forced-capture start cells for the side to move from the first move of each
     * jump. For the human, a single forced piece is pre-selected with its destinations shown but
     * not played, while several are painted in the hint color without blinking; on the computer's
     * turn only the list changes. Example: jumps from (5,2) and (5,6) give two start cells, both
     * painted.
     */
    private final void updateCandidates() {
        ArrayList<Pair<Integer, Integer>> startCells = new ArrayList<>();
        for (MoveSequence sequence : this.getPossibleSequences()) {
            startCells.add(new Pair<Integer, Integer>(Integer.valueOf(sequence.getMoves().get(0).getFromY()), Integer.valueOf(sequence.getMoves().get(0).getFromX())));
        }

        // A piece with two jumps is listed twice, so the count is then 2 and it is painted rather
        // than pre-selected.
        this.candidateCells = startCells;
        if (!this.cpuTurn && this.candidateCells.size() > 0) {
            if (this.candidateCells.size() == 1) {
                int row = ((Number) this.candidateCells.get(0).getFirst()).intValue();
                int col = ((Number) this.candidateCells.get(0).getSecond()).intValue();
                this.getBackgroundImage(row, col).setBackgroundColor(this.highlightColor);
                this.selectedCell = new BoardSpot(row, col, this.getBackgroundImage(row, col), false, false);
                this.selectPiece(row, col, true);
            } else {
                highlightCandidates$default(this, this.hintColor, false, 2, null);
            }
        }
    }

    /**
     * Makes the given state live and redraws every cell's piece image from its code; both loops
     * use the board size set in onCreate.
     */
    private final void showState(CheckersState newState) {
        this.currentState = newState;
        int rows = this.getBoardSize();
        for (int row = 0; row < rows; row++) {
            int cols = this.getBoardSize();
            for (int col = 0; col < cols; col++) {
                this.getBackgroundImage(row, col).setImageResource(this.pieceDrawable(this.currentState.getBoard()[row][col].intValue()));
            }
        }
    }

    public final void setState(CheckersState state) {
        this.currentState = state;
    }

    public final void setSelectedCell(BoardSpot spot) {
        this.selectedCell = spot;
    }

    public final void setPreviousCell(Pair<Integer, Integer> cell) {
        this.previousCell = cell;
    }

    // Fades out the piece jumped over by a two-cell diagonal move
    public final boolean removeCapturedPiece(Move move) {
        // Works from geometry alone: a move of exactly two rows and two columns fades the middle
        // cell's view and returns true, while any other move, such as a single-step diagonal,
        // fades nothing and returns false. The board state is not touched here.
        boolean removed = false;
        int fromY = move.getFromY();
        int fromX = move.getFromX();
        int toY = move.getToY();
        int toX = move.getToX();
        int y = 0;
        // Example: (5,2) to (3,4) gives differences 2 and -2, so the middle cell (4,3) fades; the
        // final else handles differences 2 and 2, such as (5,4) to (3,2), which also fades (4,3).
        if (fromY - toY == 2 && fromX - toX == -2) {
            y = fromY - 1;
            int x = fromX + 1;
            removed = true;
            ImageView spot = this.getBackgroundImage(y, x);
            fadeOutView(spot);
        } else if (fromY - toY != 2 || fromX - toX != 2) {
            if (fromY - toY == -2 && fromX - toX == 2) {
                y = fromY + 1;
                int x = fromX - 1;
                removed = true;
                ImageView spot = this.getBackgroundImage(y, x);
                fadeOutView(spot);
            } else if (fromY - toY == -2 && fromX - toX == -2) {
                y = fromY + 1;
                int x = fromX + 1;
                removed = true;
                ImageView spot = this.getBackgroundImage(y, x);
                fadeOutView(spot);
            }
        } else {
            y = fromY - 1;
            int x = fromX - 1;
            removed = true;
            ImageView spot = this.getBackgroundImage(y, x);
            fadeOutView(spot);
        }

        return removed;
    }

    /**
     * Looks a view up once and reuses it, keyed by the boxed id; a null result is stored, but
     * because get then returns null the view is searched for again next time.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Codes 11 and 22 are the kings (see pieceDrawable); every other code, including 0, 1 and 2,
     * is not.
     */
    public final boolean isKing(int piece) {
        boolean king;
        switch (piece) {
        case 11:
        case 22:
            king = true;
            break;
        default:
            king = false;
        }

        return king;
    }

    /**
     * Scans every candidate without stopping at the first match, unboxing the Integer pair values
     * for the comparison.
     */
    private final boolean isCandidate(int y, int x) {
        boolean found = false;
        for (Pair<Integer, Integer> cell : this.candidateCells) {
            if (cell.getFirst() == y && cell.getSecond() == x) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Maps piece codes to images: 1 and 11 are the first side's man and king, 2 and 22 black's;
     * any other code, such as 0, shows nothing.
     */
    private final int pieceDrawable(int piece) {
        int drawable;
        switch (piece) {
        case 1:
            drawable = R.drawable.ic_disc_default;
            break;
        case 2:
            drawable = R.drawable.ic_disc_black;
            break;
        case 11:
            drawable = R.drawable.ic_disc_default_king;
            break;
        case 22:
            drawable = R.drawable.ic_disc_black_king;
            break;
        default:
            drawable = R.color.transparent;
        }

        return drawable;
    }

    /**
     * Computer candidates: black jumps if any exist, else plain black moves, so the computer
     * always captures when it can, whatever the forced-capture setting.
     */
    private final ArrayList<MoveSequence> pickSequences(CheckersState state) {
        ArrayList<MoveSequence> sequences;
        if (state.getBlackJumps().size() > 0) {
            sequences = state.getBlackJumps();
        } else {
            sequences = state.getBlackMoves();
        }

        return sequences;
    }

    /**
     * Sets the image on each destination in possibleMoves; it both shows the valid-move icon and,
     * with clearColor, clears it.
     */
    private final void setMoveIndicators(int resource) {
        if (this.possibleMoves.size() > 0) {
            for (Move move : this.possibleMoves) {
                this.getBackgroundImage(move.getToY(), move.getToX()).setImageResource(resource);
            }
        }
    }

    public final boolean isCpuTurn() {
        return this.cpuTurn;
    }

    public final void setCpuTurn(boolean cpuTurn) {
        this.cpuTurn = cpuTurn;
    }

    public final int getClearColor() {
        return this.clearColor;
    }

    /**
     * Back runs the player-side action instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.createPlayerSideAction().invoke();
    }

    public final ArrayList<CheckersState> getStateHistory() {
        return this.stateHistory;
    }

    /**
     * Setup order matters: initBoard creates the state and grid, setupBoard places the pieces, and
     * only then does showState draw them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of the setup runs only when finishIfRestored returns true.
        boolean validInstance = this.finishIfRestored(savedInstanceState);
        if (validInstance) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    CheckersCPU.this.playSound("start");
                }
            }, 400L);
            // The board size must be set before showState, which loops over it.
            this.setBoardSize(8);
            androidx.core.content.ContextCompat.getColor(this, R.color.beige);
            this.highlightColor = androidx.core.content.ContextCompat.getColor(this, R.color.greenOpacity);
            this.hintColor = androidx.core.content.ContextCompat.getColor(this, R.color.greenOpacity);
            this.clearColor = androidx.core.content.ContextCompat.getColor(this, R.color.transparent);
            androidx.core.content.ContextCompat.getColor(this, R.color.orangeOpacity);
            this.initBoard();
            this.setupPanels();
            this.currentState.setupBoard();
            this.showState(this.currentState);
        }
    }

    /**
     * Static forwarders let the inner listeners, runnables and animation callbacks reach the
     * private methods.
     */
    public static final void updateCandidates(CheckersCPU cpu) {
        cpu.updateCandidates();
    }

    public static final void handleCellTap(CheckersCPU cpu, int piece, int y, int x, boolean removeSuccessful, boolean higherThanKingRow) {
        cpu.handleCellTap(piece, y, x, removeSuccessful, higherThanKingRow);
    }

    public static final void highlightCandidates(CheckersCPU cpu, int color, boolean animate) {
        cpu.highlightCandidates(color, animate);
    }

    /**
     * Bit 2 of the mask replaces animate with false; every shown caller passes 2, so highlights
     * made through it never blink.
     */
    static void highlightCandidates$default(CheckersCPU cpu, int color, boolean animate, int mask, Object marker) {
        cpu.highlightCandidates(color, (mask & 2) != 0 ? false : animate);
    }

    public static final void showState(CheckersCPU cpu, CheckersState newState) {
        cpu.showState(newState);
    }

    public static final void applySequence(CheckersCPU cpu, MoveSequence seq) {
        cpu.applySequence(seq);
    }

    public static final void applyMove(CheckersCPU cpu, Move move) {
        cpu.applyMove(move);
    }

    public static final boolean isCandidate(CheckersCPU cpu, int y, int x) {
        return cpu.isCandidate(y, x);
    }

    /**
     * Bit 4 of the mask replaces autoMove with false; every shown caller passes 4, so a lone move
     * is played at once.
     */
    static boolean selectPiece$default(CheckersCPU cpu, int y, int x, boolean autoMove, int mask, Object marker) {
        return cpu.selectPiece(y, x, (mask & 4) != 0 ? false : autoMove);
    }

    public static final void makeCpuMove(CheckersCPU cpu) {
        cpu.makeCpuMove();
    }

    public static final void clearHighlights(CheckersCPU cpu) {
        cpu.clearHighlights();
    }
}
