/*
 * Runs a two-player Memory game on one device. onCreate builds a layered card grid, shuffles the
 * MemoryGame in currentState and shows both scores. Each click flips a card for the current
 * player. After a delay a match colours both cards in that player's colour and locks them, while a
 * miss flips them back. The top bar then either announces a winner or shows whose turn it is. The
 * inherited timerRunning flag serves here only as an input lock, and no chronometer is handled.
 */
package com.dorvolio.online.boardgames.Memory;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class MemoryMultiplayer extends ActivityGame {
    /**
     * Created in setupBoard; reads before that throw.
     */
    public MemoryGame currentState;
    private HashMap viewCache;

    /**
     * Runs after each evaluated pick. A winner closes input and ends the game through
     * endGameWithWinner; otherwise the top bar's turn marker is set from isPlayer1Turn, so it
     * follows any turn change flipCard made.
     */
    private final void checkSolved() {
        MemoryGame state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        PlayerSide winner = state.getWinner();
        if (winner != null) {
            this.setTimerRunning(false);
            this.endGameWithWinner(winner);
        } else {
            TopField topField = (TopField)this.findCachedViewById(ViewIds.topfield);
            state = this.currentState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            topField.setTurn(state.isPlayer1Turn());
        }
    }

    /**
     * The player number passed to flipCard and used for card colours; throws if called before
     * setupBoard.
     */
    private final int getCurrentPlayer() {
        MemoryGame state = this.currentState;
        if (state != null) {
            return state.getCurrentPlayer();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
    }

    /**
     * Creates currentState first so that onCreate can shuffle and display it. It then wires the
     * bottom bar and builds the background and card layers with the same 6 and 5 sizes so they
     * line up cell for cell.
     */
    private final void setupBoard() {
        this.currentState = new MemoryGame();
        ((TopField)this.findCachedViewById(ViewIds.topfield)).setColorLabelHighlight(true);
        // Settings action: opens the dialog and invokes the function it returns.
        final class SettingsCallback extends Lambda implements kotlin.jvm.functions.Function0 {
            SettingsCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.perform();
                return kotlin.Unit.INSTANCE;
            }

            public final void perform() {
                MemoryMultiplayer.this.openSettingsDialog(true, false, false, false, false, false, null).invoke();
            }
        }
        BottomField.setButtonActions$default((BottomField)this.findCachedViewById(ViewIds.bottomfield), this.createPlayerSideAction(), null, null, new SettingsCallback(), null, null, null, null, null, 502, null);
        LinearLayout layout = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        Intrinsics.checkNotNullExpressionValue(layout, "ll_background");
        this.createGrid(layout, 6, 5, null, null, Integer.valueOf(com.dorvolio.online3d.classic.R.drawable.background_memory_card), 1, 6, null, true, false);
        layout = (LinearLayout)this.findCachedViewById(ViewIds.ll_rows);
        Intrinsics.checkNotNullExpressionValue(layout, "ll_rows");
        // Card layer on top, with question-mark faces; its click handler drives each turn.
        this.createGrid(layout, 6, 5, this.cardClickHandler(), null, Integer.valueOf(com.dorvolio.online3d.classic.R.drawable.ic_question_mark), 1, 18, null, true, false);
    }

    /**
     * Runs on a match, after flipCard. Both picked cells get the background colour of the player
     * the game reports as current at that moment, and they stop taking clicks or focus; a null
     * pick is skipped.
     */
    private final void resolveTurn() {
        MemoryGame state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        Pair<Integer, Integer> firstPick = state.getFirstPick();
        if (firstPick != null) {
            this.setCardColor(this.getCurrentPlayer(), firstPick.getFirst(), firstPick.getSecond());
            this.getBoardImage(firstPick.getFirst(), firstPick.getSecond()).setClickable(false);
            this.getBoardImage(firstPick.getFirst(), firstPick.getSecond()).setFocusable(false);
        }

        state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        Pair<Integer, Integer> secondPick = state.getSecondPick();
        if (secondPick != null) {
            this.setCardColor(this.getCurrentPlayer(), secondPick.getFirst(), secondPick.getSecond());
            this.getBoardImage(secondPick.getFirst(), secondPick.getSecond()).setClickable(false);
            this.getBoardImage(secondPick.getFirst(), secondPick.getSecond()).setFocusable(false);
        }
    }

    /**
     * Runs on a miss. With two picks, the second card flips back with closeAfterFlip true so its
     * flip callback re-enables input, the first flips back without one, and undoPendingFlips runs
     * only after both updateCard calls have read the revealed state. A lone first pick just
     * releases input.
     */
    private final void resolveMismatch() {
        this.setTimerRunning(false);
        MemoryGame state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        Pair<Integer, Integer> secondPick = state.getSecondPick();
        if (secondPick != null) {
            this.updateCard(secondPick.getFirst(), secondPick.getSecond(), true);
            state = this.currentState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            Pair<Integer, Integer> firstPick = state.getFirstPick();
            if (firstPick != null) {
                updateCard$default(this, firstPick.getFirst(), firstPick.getSecond(), false, 4, null);
            }

            state = this.currentState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            state.undoPendingFlips();
        } else {
            this.setTimerRunning(true);
        }
    }

    // Marks a found card with the colour of the player who found it
    private final void setCardColor(int player, int row, int column) {
        // Player 1 gets orange; any other number, including 2, gets blue.
        this.getBackgroundImage(row, column).setImageResource(player == 1 ? com.dorvolio.online3d.classic.R.drawable.background_memory_card_orange
                : com.dorvolio.online3d.classic.R.drawable.background_memory_card_blue);
    }

    /**
     * Reads the state before it changes: at a click the card is unrevealed, so !isRevealed picks
     * the open background; when resolveMismatch flips back the card is still revealed, so the
     * closed one is picked.
     */
    private final void updateCard(int row, int column, boolean closeAfterFlip) {
        ImageView background = this.getBackgroundImage(row, column);
        MemoryGame state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        AppUtilsKt.flipImage$default(background, this.cardImage(!state.isRevealed(row, column)), null, 2, null);
        ImageView card = this.getBoardImage(row, column);
        state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        AppUtilsKt.flipImage(card, state.getCardImage(row, column), this.closeCallback(closeAfterFlip));
    }

    /**
     * Static relay called from the delayed Runnable, like the other run* methods below.
     */
    public static final void runCheckSolved(MemoryMultiplayer activity) {
        activity.checkSolved();
    }

    // Default-argument bridge: bit 4 of the mask means closeAfterFlip was left out
    static void updateCard$default(MemoryMultiplayer activity, int row, int column, boolean closeAfterFlip, int mask, Object marker) {
        // Both call sites pass mask 4, so closeAfterFlip is false at those calls.
        activity.updateCard(row, column, (mask & 4) != 0 ? false : closeAfterFlip);
    }

    public static final void runApplyState(MemoryMultiplayer activity, MemoryGame state) {
        activity.applyState(state);
    }

    /**
     * Stores the game and writes both scores to the top bar.
     */
    private final void applyState(MemoryGame state) {
        this.currentState = state;
        TopField topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        MemoryGame current = this.currentState;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        String score1 = String.valueOf(current.getScore1());
        current = this.currentState;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        topField.setCounts(score1, String.valueOf(current.getScore2()));
    }

    public static final int runGetCurrentPlayer(MemoryMultiplayer activity) {
        return activity.getCurrentPlayer();
    }

    public static final void runResolveTurn(MemoryMultiplayer activity) {
        activity.resolveTurn();
    }

    public static final void runResolveMismatch(MemoryMultiplayer activity) {
        activity.resolveMismatch();
    }

    private final int cardImage(boolean open) {
        int image;
        if (open) {
            image = com.dorvolio.online3d.classic.R.drawable.background_memory_card_open;
        } else {
            image = com.dorvolio.online3d.classic.R.drawable.background_memory_card;
        }

        return image;
    }

    /**
     * Only resolveMismatch asks for a callback, and that callback re-enables input; otherwise
     * flipImage receives null.
     */
    private final kotlin.jvm.functions.Function0<kotlin.Unit> closeCallback(boolean closeAfterFlip) {
        final class RevealCallback extends Lambda implements kotlin.jvm.functions.Function0 {

            RevealCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.perform();
                return kotlin.Unit.INSTANCE;
            }

            public final void perform() {
                MemoryMultiplayer.this.setTimerRunning(true);
            }
        }
        return closeAfterFlip ? new RevealCallback() : null;
    }

    public final MemoryGame getCurrentState() {
        MemoryGame state = this.currentState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentState");
            throw null;
        }
        return state;
    }

    /**
     * Callback given to createGrid for the card layer, called with a cell's row and column.
     */
    public final kotlin.jvm.functions.Function2<Integer, Integer, kotlin.Unit> cardClickHandler() {
        final class CardClickCallback extends Lambda implements kotlin.jvm.functions.Function2 {
            CardClickCallback() {
                super(2);
            }

            @Override
            public Object invoke(Object row, Object column) {
                this.onCardClicked(((Number)row).intValue(), ((Number)column).intValue());
                return kotlin.Unit.INSTANCE;
            }

            public final void onCardClicked(int row, int column) {
                // A click counts only when input is open, the game has not ended and the card is
                // face down.
                if (MemoryMultiplayer.this.getTimerRunning() && !MemoryMultiplayer.this.getGameEnded() && MemoryMultiplayer.this.getCurrentState().notRevealed(row, column)) {
                    MemoryMultiplayer.this.playSound("move");
                    MemoryMultiplayer.this.setTimerRunning(false);
                    MemoryMultiplayer.updateCard$default(MemoryMultiplayer.this, row, column, false, 4, null);
                    // The card is drawn turning before flipCard changes the state, and flipCard
                    // receives the number of whichever player's turn it is.
                    final boolean matched = MemoryMultiplayer.this.getCurrentState().flipCard(MemoryMultiplayer.runGetCurrentPlayer(MemoryMultiplayer.this), row, column);
                    // Evaluate the pick after the flip has been shown
                    (new Handler()).postDelayed((Runnable) (new Runnable() {
                        @Override
                        public final void run() {
                            MemoryMultiplayer activity = MemoryMultiplayer.this;
                            MemoryMultiplayer.runApplyState(activity, activity.getCurrentState());
                            // A match re-enables input, colours and disables the pair, and clears
                            // both picks; a miss flips them back. In either case checkSolved then
                            // updates the winner or turn display, 1050 ms after the click.
                            if (matched) {
                                MemoryMultiplayer.this.setTimerRunning(true);
                                MemoryMultiplayer.this.playSound("correct");
                                MemoryMultiplayer.runResolveTurn(MemoryMultiplayer.this);
                                MemoryMultiplayer.this.getCurrentState().setFirstPick((Pair)null);
                                MemoryMultiplayer.this.getCurrentState().setSecondPick(null);
                            } else {
                                MemoryMultiplayer.runResolveMismatch(MemoryMultiplayer.this);
                            }

                            MemoryMultiplayer.runCheckSolved(MemoryMultiplayer.this);
                        }
                    }), 1050L);
                }
            }
        }
        return new CardClickCallback();
    }

    /**
     * Views that are not found are cached as null and looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // Back runs the same player-side action as the bottom bar; super is not called.
        this.createPlayerSideAction().invoke();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Setup runs only when finishIfRestored returns true. The start sound plays 400 ms later,
        // while the board is built, shuffled and displayed in that order.
        if (this.finishIfRestored(bundle)) {
            (new Handler()).postDelayed((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    MemoryMultiplayer.this.playSound("start");
                }
            }), 400L);
            this.setupBoard();
            MemoryGame state = this.currentState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            state.shuffleBoard();
            state = this.currentState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentState");
                throw null;
            }

            this.applyState(state);
        }

    }
}
