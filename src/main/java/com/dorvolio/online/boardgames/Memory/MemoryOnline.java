/*
 * Runs an online two-player memory card match, drawing the board from the MemoryGame held in
 * currentState and exchanging moves through the ActivityGame base class. A local tap either picks
 * a first card or, when a first pick already exists, flips the second card, sends both picks and
 * the move count to the opponent, and settles the pair about a second later. A remote move replays
 * the same two steps with a one-second gap between them. After each pair is settled, the scores,
 * clock and turn marker are redrawn, and the game ends once the model reports a winner. The
 * timer-running flag decides whether taps are accepted.
 */
package com.dorvolio.online.boardgames.Memory;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class MemoryOnline extends ActivityGame {
   /**
    * Shared game model. setGameState replaces it, and the drawing, click and remote-move code all
    * read it.
    */
   public MemoryGame currentState;
   /**
    * Counts second-card flips, local and remote alike. It goes out as the fifth element of each
    * outgoing move.
    */
   private int moveCount;
   /**
    * Created lazily on the first findCachedViewById call. It maps view ids to views.
    */
   private HashMap viewCache;

   /**
    * When the model reports a winner, stops the timer and ends the game. Otherwise it only moves
    * the turn marker to the player the model says is next.
    */
   private final void refreshGameState() {
      PlayerSide winner = this.currentState.getWinner();
      if (winner != null) {
         this.setTimerRunning(false);
         this.gameEnded(winner, null);
      } else {
         TopField field = (TopField) this.findCachedViewById(ViewIds.topfield);
         field.setTurn(this.currentState.isPlayer1Turn());
      }
   }

   /**
    * Player number taken from the model. setCardBackground gives player 1 orange and any other
    * value blue.
    */
   private final int getPlayer() {
      return this.currentState.getCurrentPlayer();
   }

   private final void initViews() {
      this.currentState = new MemoryGame();
      this.setTxtChatWindow(new TextView(this));
      // The host starts with input enabled and the guest starts waiting, matching the player-1
      // clock started in onCreate.
      this.setTimerRunning(!this.isPlayer2Role());
      ((TopField) this.findCachedViewById(ViewIds.topfield)).setColorLabelHighlight(true);

      final class SettingsAction extends Lambda implements Function0 {
         SettingsAction() {
            super(0);
         }

         @Override
         public Object invoke() {
            openMenu();
            return Unit.INSTANCE;
         }

         public final void openMenu() {
            MemoryOnline.this.openSettingsDialog(true, false, false, false, false, false, null).invoke();
         }
      }

      BottomField.setButtonActions$default((BottomField) this.findCachedViewById(ViewIds.bottomfield), this.createQuitAction(), null, null, new SettingsAction(), null, null, this.createChatAction(), null, null, 438, null);

      LinearLayout backgroundLayout = (LinearLayout) this.findCachedViewById(ViewIds.ll_background);
      Integer backgroundImage = R.drawable.background_memory_card;
      Integer backgroundPadding = 6;
      // Background card grid with the same dimensions as the clickable grid below, so each
      // coloured background sits under its card. It gets no click listener.
      this.createGrid(backgroundLayout, 6, 5, null, null, backgroundImage, Integer.valueOf(1), backgroundPadding, null, true, false);

      LinearLayout rowsLayout = (LinearLayout) this.findCachedViewById(ViewIds.ll_rows);
      Function2<Integer, Integer, Unit> clickListener = this.createCardClickListener();
      Integer questionMarkImage = R.drawable.ic_question_mark;
      Integer questionMarkPadding = 18;
      // Clickable grid showing a question mark per cell. Taps go to the card click listener as row
      // and column.
      this.createGrid(rowsLayout, 6, 5, clickListener, null, questionMarkImage, Integer.valueOf(1), questionMarkPadding, null, true, false);
   }

   /**
    * Called after a match. Colours both picked cards in the current player's colour and makes them
    * unclickable, so a solved pair can't be picked again.
    */
   private final void disableSelectedCards() {
      Pair<Integer, Integer> firstPick = this.currentState.getFirstPick();
      if (firstPick != null) {
         this.setCardBackground(this.getPlayer(), firstPick.getFirst(), firstPick.getSecond());
         this.getBoardImage(firstPick.getFirst(), firstPick.getSecond()).setClickable(false);
         this.getBoardImage(firstPick.getFirst(), firstPick.getSecond()).setFocusable(false);
      }

      Pair<Integer, Integer> secondPick = this.currentState.getSecondPick();
      if (secondPick != null) {
         this.setCardBackground(this.getPlayer(), secondPick.getFirst(), secondPick.getSecond());
         this.getBoardImage(secondPick.getFirst(), secondPick.getSecond()).setClickable(false);
         this.getBoardImage(secondPick.getFirst(), secondPick.getSecond()).setFocusable(false);
      }
   }

   /**
    * Does nothing unless a second pick exists. Both cards are flipped before undoPendingFlips
    * because updateCardImages reads each cell's reveal state from the model.
    */
   private final void flipBackCards() {
      Pair<Integer, Integer> secondPick = this.currentState.getSecondPick();
      if (secondPick != null) {
         // only the last flipped card hands the turn on when its animation ends
         this.updateCardImages(secondPick.getFirst(), secondPick.getSecond(), true);
         Pair<Integer, Integer> firstPick = this.currentState.getFirstPick();
         if (firstPick != null) {
            updateCardImages$default(this, firstPick.getFirst(), firstPick.getSecond(), false, 4, null);
         }
         this.currentState.undoPendingFlips();
      }
   }

   private final void setCardBackground(int player, int row, int column) {
      this.getBackgroundImage(row, column)
            .setImageResource(player == 1 ? R.drawable.background_memory_card_orange
                  : R.drawable.background_memory_card_blue);
   }

   /**
    * Flips the background and the face image of one cell. Only the face flip gets the turn
    * callback, so the callback runs at most once per cell.
    */
   private final void updateCardImages(int row, int column, boolean updateTurn) {
      ImageView background = this.getBackgroundImage(row, column);
      // The background image follows the model's reveal flag, passed through getCardImage.
      AppUtilsKt.flipImage$default(background, this.getCardImage(!this.currentState.isRevealed(row, column)), null, 2, null);
      ImageView card = this.getBoardImage(row, column);
      AppUtilsKt.flipImage(card, this.currentState.getCardImage(row, column), this.createTurnCallback(updateTurn));
   }

   public static final void refreshGameStateOf(MemoryOnline online) {
      online.refreshGameState();
   }

   public static final void processCardFlipOf(MemoryOnline online, int row, int column) {
      online.processCardFlip(row, column);
   }

   /**
    * When bit 4 of the mask is set, updateTurn is forced to false whatever was passed. Every call
    * here passes 4, so only the direct call in flipBackCards hands the turn on.
    */
   static void updateCardImages$default(MemoryOnline online, int row, int column, boolean updateTurn, int mask, Object unused) {
      online.updateCardImages(row, column, (mask & 4) != 0 ? false : updateTurn);
   }

   public static final void setGameStateOf(MemoryOnline online, MemoryGame state) {
      online.setGameState(state);
   }

   /**
    * Swaps in the given model and redraws both players' scores from it.
    */
   private final void setGameState(MemoryGame state) {
      this.currentState = state;
      TopField field = (TopField) this.findCachedViewById(ViewIds.topfield);
      String score1 = String.valueOf(this.currentState.getScore1());
      field.setCounts(score1, String.valueOf(this.currentState.getScore2()));
   }

   public static final void disableSelectedCardsOf(MemoryOnline online) {
      online.disableSelectedCards();
   }

   public static final void selectCardOf(MemoryOnline online, int row, int column) {
      online.selectCard(row, column);
   }

   public static final void flipBackCardsOf(MemoryOnline online) {
      online.flipBackCards();
   }

   // flips the second card of a move and resolves the pair after the flip animation
   private final void processCardFlip(int row, int column) {
      // Incremented before the flip, so the count the click listener reads right afterwards
      // already includes this move. The third second-card flip sends 3.
      this.moveCount++;
      updateCardImages$default(this, row, column, false, 4, null);
      // flipCard's result is kept as the match flag and captured for the delayed resolution.
      final boolean isMatch = this.currentState.flipCard(this.getPlayer(), row, column);
      // The 1050 ms delay keeps the second card visible before the pair is settled.
      new Handler().postDelayed(new Runnable() {
         @Override
         public final void run() {
            MemoryOnline online = MemoryOnline.this;
            MemoryOnline.setGameStateOf(online, online.getCurrentState());
            if (isMatch) {
               MemoryOnline online1 = MemoryOnline.this;
               // After a match, input is re-enabled only if the model says it is this side's turn.
               online1.setTimerRunning(online1.isMyTurn());
               MemoryOnline.this.playSound("correct");
               MemoryOnline.disableSelectedCardsOf(MemoryOnline.this);
               MemoryOnline.this.getCurrentState().setFirstPick(null);
               MemoryOnline.this.getCurrentState().setSecondPick(null);
            } else {
               MemoryOnline.flipBackCardsOf(MemoryOnline.this);
            }
            ((TopField) MemoryOnline.this.findCachedViewById(ViewIds.topfield)).startClock(MemoryOnline.this.getCurrentState().isPlayer1Turn(), 30000L, true);
            // Runs last, so the winner check sees the settled picks and scores.
            MemoryOnline.refreshGameStateOf(MemoryOnline.this);
         }
      }, 1050L);
   }

   /**
    * First card of a move. It is flipped and recorded in the model without any delay or network
    * send.
    */
   private final void selectCard(int row, int column) {
      updateCardImages$default(this, row, column, false, 4, null);
      this.currentState.flipCard(this.getPlayer(), row, column);
   }

   private final int getCardImage(boolean open) {
      return open ? R.drawable.background_memory_card_open
            : R.drawable.background_memory_card;
   }

   /**
    * Returns null when updateTurn is false, so the flip runs without any callback.
    */
   private final Function0<Unit> createTurnCallback(boolean updateTurn) {
      final class TurnCallback extends Lambda implements Function0 {
         TurnCallback() {
            super(0);
         }

         @Override
         public Object invoke() {
            updateTurn();
            return Unit.INSTANCE;
         }

         public final void updateTurn() {
            MemoryOnline online = MemoryOnline.this;
            online.setTimerRunning(online.isMyTurn());
         }
      }

      return updateTurn ? new TurnCallback() : null;
   }

   public final MemoryGame getCurrentState() {
      return this.currentState;
   }

   public final int getMoveCount() {
      return this.moveCount;
   }

   /**
    * The guest plays player 2 and the host plays player 1. For example, a guest sees true when
    * isPlayer1Turn is false, and a host sees true when it is true.
    */
   public final boolean isMyTurn() {
      if (this.isPlayer2Role() && !this.currentState.isPlayer1Turn()) {
         return true;
      }
      if (!this.isPlayer2Role() && this.currentState.isPlayer1Turn()) {
         return true;
      }
      return false;
   }

   public final Function2<Integer, Integer, Unit> createCardClickListener() {
      final class CardClickListener extends Lambda implements Function2 {
         CardClickListener() {
            super(2);
         }

         @Override
         public Object invoke(Object row, Object column) {
            onCardClicked((Integer) row, (Integer) column);
            return Unit.INSTANCE;
         }

         public final void onCardClicked(int row, int column) {
            // Ignores taps while the timer is stopped, after the game ended, or on a card that is
            // already revealed.
            if (MemoryOnline.this.getTimerRunning() && !MemoryOnline.this.getGameEnded() && MemoryOnline.this.getCurrentState().notRevealed(row, column)) {
               MemoryOnline.this.playSound("move");
               Pair<Integer, Integer> firstPick = MemoryOnline.this.getCurrentState().getFirstPick();
               if (firstPick != null) {
                  // Stops the timer first, so no further card can be tapped during the 1050 ms
                  // resolution delay.
                  MemoryOnline.this.setTimerRunning(false);
                  MemoryOnline.processCardFlipOf(MemoryOnline.this, row, column);
                  // move sent to the opponent: first card, second card, move count
                  ArrayList list = new ArrayList<>();
                  Pair<Integer, Integer> secondPick = MemoryOnline.this.getCurrentState().getSecondPick();
                  // If the model holds no second pick, the list stays empty and is still sent.
                  if (secondPick != null) {
                     list.add(firstPick.getFirst());
                     list.add(firstPick.getSecond());
                     list.add(secondPick.getFirst());
                     list.add(secondPick.getSecond());
                     list.add(Integer.valueOf(MemoryOnline.this.getMoveCount()));
                  }
                  MemoryOnline.this.sendTurnUpdate(list);
               } else {
                  MemoryOnline.selectCardOf(MemoryOnline.this, row, column);
               }
            }
         }
      }

      return new CardClickListener();
   }

   public final Function1<ArrayList<Long>, Unit> createRemoteMoveListener() {
      final class RemoteMoveListener extends Lambda implements Function1 {
         RemoteMoveListener() {
            super(1);
         }

         @Override
         public Object invoke(Object move) {
            applyRemoteMove((ArrayList) move);
            return Unit.INSTANCE;
         }

         /**
          * Reads elements 0 and 1 as the first card's row and column and elements 2 and 3 as the
          * second card's. They arrive as Longs and are narrowed to int. The move count in element
          * 4 is not read here.
          */
         public final void applyRemoteMove(final ArrayList<Long> move) {
            if (!MemoryOnline.this.getGameEnded()) {
               MemoryOnline.selectCardOf(MemoryOnline.this, (int) move.get(0).longValue(),
                     (int) move.get(1).longValue());
               // The one-second gap shows the opponent's first card before the second one flips
               // and the pair is settled.
               new Handler().postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                     MemoryOnline.processCardFlipOf(MemoryOnline.this, (int) move.get(2).longValue(),
                           (int) move.get(3).longValue());
                  }
               }, 1000L);
            }
         }
      }

      return new RemoteMoveListener();
   }

   /**
    * A missing view is stored as null, which reads as absent, so its lookup is repeated on every
    * call.
    */
   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }
      View view = (View) this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }
      return view;
   }

   @Override
   public void onBackPressed() {
      // The back key runs the same quit action as the quit button.
      this.createQuitAction().invoke();
   }

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The rest of setup runs only when finishIfRestored returns true.
      if (this.finishIfRestored(bundle)) {
         this.initViews();
         this.setupOpponentInfo(this.getOpponentGame());
         ((TopField) this.findCachedViewById(ViewIds.topfield)).startClock(true, 30000L, true);
         // The host loads its board from getBoardSave and starts the game. The guest takes the
         // board from the opponent game's extra data, when present, and joins as player 2.
         if (!this.isPlayer2Role()) {
            this.currentState.loadBoard(this.getBoardSave());

            final class StartAction extends Lambda implements Function0 {
               StartAction() {
                  super(0);
               }

               @Override
               public Object invoke() {
                  startGame();
                  return Unit.INSTANCE;
               }

               public final void startGame() {
                  MemoryOnline.this.startAsHost();
               }
            }

            new StartAction().invoke();
         } else {
            String extraData = this.getOpponentGame().getExtraData();
            if (extraData != null) {
               this.currentState.loadBoard(extraData);
            }
            this.joinAsSecondPlayer();
         }
         // Registered after the board is loaded, so incoming moves replay against the loaded
         // layout.
         this.handleChatChildListener(this.createRemoteMoveListener());
         // Shows the starting scores from the loaded model.
         this.setGameState(this.currentState);
      }
   }
}
