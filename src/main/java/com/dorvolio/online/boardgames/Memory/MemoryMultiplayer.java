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

import g.e_2;
import g.m.b.c_2;
import g.m.b.d_2;

import java.util.HashMap;

public final class MemoryMultiplayer extends ActivityGame {
    public MemoryGame currentState;
    private HashMap viewCache12;

    private final void checkSolved() {
        MemoryGame state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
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
                c_2.c("currentState");
                throw null;
            }

            topField.setTurn(state.isPlayer1Turn());
        }
    }

    private final int getCurrentPlayer() {
        MemoryGame state = this.currentState;
        if (state != null) {
            return state.getCurrentPlayer();
        } else {
            c_2.c("currentState");
            throw null;
        }
    }

    private final void setupBoard() {
        this.currentState = new MemoryGame();
        ((TopField)this.findCachedViewById(ViewIds.topfield)).setColorLabelHighlight(true);
        final class SettingsCallback extends d_2 implements g.m.a.a_2 {
            SettingsCallback() {
                super(0);
            }

            @Override
            public Object a() {
                this.perform();
                return g.j.a;
            }

            public final void perform() {
                ActivityGame.createSettingsDialogAction$default(MemoryMultiplayer.this, false, false, false, false, false, false, null, 127, null).a();
            }
        }
        BottomField.setButtonActions((BottomField)this.findCachedViewById(ViewIds.bottomfield), this.createQuitAction(), null, null, new SettingsCallback(), null, null, null, null, null, 502, null);
        LinearLayout layout = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
        c_2.a(layout, "ll_background");
        ActivityGame.setupGrid$default(this, layout, 6, 5, null, null, Integer.valueOf(com.dorvolio.online3d.classic.R.drawable.background_memory_card), 1, 6, null, false, false, 908, null);
        layout = (LinearLayout)this.findCachedViewById(ViewIds.ll_rows);
        c_2.a(layout, "ll_rows");
        ActivityGame.setupGrid$default(this, layout, 6, 5, this.cardClickHandler(), null, Integer.valueOf(com.dorvolio.online3d.classic.R.drawable.ic_question_mark), 1, 18, null, false, false, 904, null);
    }

    private final void resolveTurn() {
        MemoryGame state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        e_2<Integer, Integer> firstPick = state.getFirstPick();
        if (firstPick != null) {
            this.setCardColor(this.getCurrentPlayer(), ((Number)firstPick.c()).intValue(), ((Number)firstPick.d()).intValue());
            this.imageViewCard(((Number)firstPick.c()).intValue(), ((Number)firstPick.d()).intValue()).setClickable(false);
            this.imageViewCard(((Number)firstPick.c()).intValue(), ((Number)firstPick.d()).intValue()).setFocusable(false);
        }

        state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        e_2<Integer, Integer> secondPick = state.getSecondPick();
        if (secondPick != null) {
            this.setCardColor(this.getCurrentPlayer(), ((Number)secondPick.c()).intValue(), ((Number)secondPick.d()).intValue());
            this.imageViewCard(((Number)secondPick.c()).intValue(), ((Number)secondPick.d()).intValue()).setClickable(false);
            this.imageViewCard(((Number)secondPick.c()).intValue(), ((Number)secondPick.d()).intValue()).setFocusable(false);
        }
    }

    private final void resolveMismatch() {
        this.setTimerRunning(false);
        MemoryGame state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        e_2<Integer, Integer> secondPick = state.getSecondPick();
        if (secondPick != null) {
            this.updateCard(((Number)secondPick.c()).intValue(), ((Number)secondPick.d()).intValue(), true);
            state = this.currentState;
            if (state == null) {
                c_2.c("currentState");
                throw null;
            }

            e_2<Integer, Integer> firstPick = state.getFirstPick();
            if (firstPick != null) {
                updateCard$default(this, ((Number)firstPick.c()).intValue(), ((Number)firstPick.d()).intValue(), false, 4, null);
            }

            state = this.currentState;
            if (state == null) {
                c_2.c("currentState");
                throw null;
            }

            state.undoPendingFlips();
        } else {
            this.setTimerRunning(true);
        }
    }

    // Marks a found card with the colour of the player who found it
    private final void setCardColor(int player, int row, int column) {
        this.imageViewBackground(row, column).setImageResource(player == 1 ? com.dorvolio.online3d.classic.R.drawable.background_memory_card_orange
                : com.dorvolio.online3d.classic.R.drawable.background_memory_card_blue);
    }

    private final void updateCard(int row, int column, boolean closeAfterFlip) {
        ImageView background = this.imageViewBackground(row, column);
        MemoryGame state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        AppUtilsKt.flipImage$default(background, this.cardImage(!state.isRevealed(row, column)), null, 2, null);
        ImageView card = this.imageViewCard(row, column);
        state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        AppUtilsKt.flipImage(card, state.getCardImage(row, column), this.closeCallback(closeAfterFlip));
    }

    public static final void runCheckSolved(MemoryMultiplayer activity) {
        activity.checkSolved();
    }

    // Default-argument bridge: bit 4 of the mask means closeAfterFlip was left out
    static void updateCard$default(MemoryMultiplayer activity, int row, int column, boolean closeAfterFlip, int mask, Object marker) {
        activity.updateCard(row, column, (mask & 4) != 0 ? false : closeAfterFlip);
    }

    public static final void runApplyState(MemoryMultiplayer activity, MemoryGame state) {
        activity.runAsync(state);
    }

    private final void runAsync(MemoryGame state) {
        this.currentState = state;
        TopField topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        MemoryGame current = this.currentState;
        if (current == null) {
            c_2.c("currentState");
            throw null;
        }
        String score1 = String.valueOf(current.getScore1());
        current = this.currentState;
        if (current == null) {
            c_2.c("currentState");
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

    private final g.m.a.a_2<g.j> closeCallback(boolean closeAfterFlip) {
        final class RevealCallback extends d_2 implements g.m.a.a_2 {

            RevealCallback() {
                super(0);
            }

            @Override
            public Object a() {
                this.perform();
                return g.j.a;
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
            c_2.c("currentState");
            throw null;
        }
        return state;
    }

    public final g.m.a.c_2<Integer, Integer, g.j> cardClickHandler() {
        final class CardClickCallback extends d_2 implements g.m.a.c_2 {
            CardClickCallback() {
                super(2);
            }

            @Override
            public Object a(Object row, Object column) {
                this.onCardClicked(((Number)row).intValue(), ((Number)column).intValue());
                return g.j.a;
            }

            public final void onCardClicked(int row, int column) {
                if (MemoryMultiplayer.this.launchGameActivity() && !MemoryMultiplayer.this.isGameOver() && MemoryMultiplayer.this.getCurrentState().isHidden(row, column)) {
                    MemoryMultiplayer.this.playSound("move");
                    MemoryMultiplayer.this.setTimerRunning(false);
                    MemoryMultiplayer.updateCard$default(MemoryMultiplayer.this, row, column, false, 4, null);
                    final boolean matched = MemoryMultiplayer.this.getCurrentState().flipCard(MemoryMultiplayer.runGetCurrentPlayer(MemoryMultiplayer.this), row, column);
                    // Evaluate the pick after the flip has been shown
                    (new Handler()).postDelayed((Runnable) (new Runnable() {
                        @Override
                        public final void run() {
                            MemoryMultiplayer activity = MemoryMultiplayer.this;
                            MemoryMultiplayer.runApplyState(activity, activity.getCurrentState());
                            if (matched) {
                                MemoryMultiplayer.this.setTimerRunning(true);
                                MemoryMultiplayer.this.playSound("correct");
                                MemoryMultiplayer.runResolveTurn(MemoryMultiplayer.this);
                                MemoryMultiplayer.this.getCurrentState().setFirstPick((e_2)null);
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

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache12 == null) {
            this.viewCache12 = new HashMap();
        }

        View view = (View)this.viewCache12.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache12.put(id, view);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        this.createQuitAction().a();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.prepareActivity(bundle)) {
            (new Handler()).postDelayed((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    MemoryMultiplayer.this.playSound("start");
                }
            }), 400L);
            this.setupBoard();
            MemoryGame state = this.currentState;
            if (state == null) {
                c_2.c("currentState");
                throw null;
            }

            state.shuffleBoard();
            state = this.currentState;
            if (state == null) {
                c_2.c("currentState");
                throw null;
            }

            this.runAsync(state);
        }

    }
}
