package com.dorvolio.online.boardgames.Memory;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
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

public final class MemoryCPU extends ActivityGame {
    public MemoryGame currentState;
    private long timeOffset;
    private HashMap viewCache11;

    private final void checkSolved() {
        MemoryGame state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        PlayerSide winner = state.getWinner();
        if (winner != null) {
            this.setTimerRunning(false);
            this.setFirstPlayerSide(false);
            this.showResultDialog(winner, "You solved it!");
        }
    }

    private final void setupBoard() {
        this.currentState = new MemoryGame();
        ((TopField)this.findCachedViewById(ViewIds.topfield)).hidePlayer2Content();
        TopField topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        c_2.a(topField, "topfield");
        Chronometer chronometer = (Chronometer)topField.findCachedView(ViewIds.chrono_sudoku_time);
        c_2.a(chronometer, "topfield.chrono_sudoku_time");
        chronometer.setVisibility(View.VISIBLE);
        topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        c_2.a(topField, "topfield");
        chronometer = (Chronometer)topField.findCachedView(ViewIds.chrono_sudoku_time);
        c_2.a(chronometer, "topfield.chrono_sudoku_time");
        chronometer.setBase(SystemClock.elapsedRealtime());
        topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        c_2.a(topField, "topfield");
        ((Chronometer)topField.findCachedView(ViewIds.chrono_sudoku_time)).start();
        ((TopField)this.findCachedViewById(ViewIds.topfield)).setupComputerOpponent();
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
                ActivityGame.createSettingsDialogAction$default(MemoryCPU.this, false, false, false, false, false, false, null, 127, null).a();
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

    private final void disableRevealed() {
        MemoryGame state = this.currentState;
        if (state == null) {
            c_2.c("currentState");
            throw null;
        }
        e_2<Integer, Integer> firstPick = state.getFirstPick();
        if (firstPick != null) {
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
            this.imageViewCard(((Number)secondPick.c()).intValue(), ((Number)secondPick.d()).intValue()).setClickable(false);
            this.imageViewCard(((Number)secondPick.c()).intValue(), ((Number)secondPick.d()).intValue()).setFocusable(false);
        }
    }

    private final void resolveTurn() {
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

    public static final void runCheckSolved(MemoryCPU activity) {
        activity.checkSolved();
    }

    // Default-argument bridge: bit 4 of the mask means closeAfterFlip was left out
    static void updateCard$default(MemoryCPU activity, int row, int column, boolean closeAfterFlip, int mask, Object marker) {
        activity.updateCard(row, column, (mask & 4) != 0 ? false : closeAfterFlip);
    }

    public static final void runDisableRevealed(MemoryCPU activity) {
        activity.disableRevealed();
    }

    public static final void runResolveTurn(MemoryCPU activity) {
        activity.resolveTurn();
    }

    public static final void runApplyState(MemoryCPU activity, MemoryGame state) {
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
                MemoryCPU.this.setTimerRunning(true);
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
                if (MemoryCPU.this.launchGameActivity() && !MemoryCPU.this.isGameOver()) {
                    if (MemoryCPU.this.getCurrentState().isHidden(row, column)) {
                        MemoryCPU.this.playSound("move");
                        MemoryCPU.this.setTimerRunning(false);
                        MemoryCPU.updateCard$default(MemoryCPU.this, row, column, false, 4, null);
                        final boolean matched = MemoryCPU.this.getCurrentState().flipCard(1, row, column);
                        // Evaluate the pick after the flip has been shown
                        (new Handler()).postDelayed((Runnable) (new Runnable() {
                            @Override
                            public final void run() {
                                MemoryCPU activity = MemoryCPU.this;
                                MemoryCPU.runApplyState(activity, activity.getCurrentState());
                                if (matched) {
                                    MemoryCPU.this.setTimerRunning(true);
                                    MemoryCPU.this.playSound("correct");
                                    MemoryCPU.runDisableRevealed(MemoryCPU.this);
                                    MemoryCPU.this.getCurrentState().setFirstPick((e_2)null);
                                    MemoryCPU.this.getCurrentState().setSecondPick(null);
                                } else {
                                    MemoryCPU.runResolveTurn(MemoryCPU.this);
                                }

                                MemoryCPU.runCheckSolved(MemoryCPU.this);
                            }
                        }), 1050L);
                    }

                }
            }
        }
        return new CardClickCallback();
    }

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache11 == null) {
            this.viewCache11 = new HashMap();
        }

        View view = (View)this.viewCache11.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache11.put(id, view);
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
                    MemoryCPU.this.playSound("start");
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

    @Override
    protected void onPause() {
        super.onPause();
        TopField topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        Chronometer chronometer;
        Long base;
        if (topField != null && (chronometer = (Chronometer)topField.findCachedView(ViewIds.chrono_sudoku_time)) != null) {
            base = chronometer.getBase();
        } else {
            base = null;
        }
        if (base == null) {
            c_2.a();
            throw null;
        }
        this.timeOffset = base - SystemClock.elapsedRealtime();
        TopField pausedField = (TopField)this.findCachedViewById(ViewIds.topfield);
        if (pausedField != null) {
            Chronometer pausedChronometer = (Chronometer)pausedField.findCachedView(ViewIds.chrono_sudoku_time);
            if (pausedChronometer != null) {
                pausedChronometer.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TopField topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        if (topField != null) {
            Chronometer chronometer = (Chronometer)topField.findCachedView(ViewIds.chrono_sudoku_time);
            if (chronometer != null) {
                chronometer.setBase(SystemClock.elapsedRealtime() + this.timeOffset);
            }
        }

        topField = (TopField)this.findCachedViewById(ViewIds.topfield);
        if (topField != null) {
            Chronometer chronometer = (Chronometer)topField.findCachedView(ViewIds.chrono_sudoku_time);
            if (chronometer != null) {
                chronometer.start();
            }
        }

    }
}
