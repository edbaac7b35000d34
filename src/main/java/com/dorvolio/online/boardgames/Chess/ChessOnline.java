/*
 * Runs one online chess match on an Android screen: it builds the board grids, turns taps into a
 * selected square with move indicators, and applies both local and incoming remote moves through
 * one animated path. onCreate creates the game state in setupViews, starts the match as host or
 * second player, registers the remote-move handler and draws the starting position. A move from
 * either source goes through applyMove, which updates the board, records a TurnRecord and logs
 * local moves, then animates the piece. When the animation ends, finishTurn redraws the board,
 * switches sides, restarts the clock and sends the logged moves once the turn passes to the other
 * device. The shared state that ties these steps together is gameState, selection, legalMoves,
 * lastMove and the two move logs.
 */
package com.dorvolio.online.boardgames.Chess;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ActivityGame;
import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.Helpclasses.BottomField;
import com.dorvolio.online.boardgames.Helpclasses.BoardSpot;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide;
import com.dorvolio.online.boardgames.Helpclasses.TopField;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ChessOnline extends ActivityGame {
   /**
    * Replaced by setupViews and applyState; every other method reads the board and move lists
    * through it, so it must be set before any tap or remote move arrives.
    */
   public ChessGameState gameState;
   /**
    * The tapped square whose view carries the green or red highlight; null means nothing is
    * selected, and only then does the click handler skip the target search.
    */
   private BoardSpot selection;
   /**
    * Moves that start from the selected square; indicators are drawn on their target cells, and
    * the click handler looks up tapped targets here.
    */
   private ArrayList<Move> legalMoves;
   /**
    * Used when this device is the host: each local move appends fromY, fromX, toY, toX and, if
    * present, the promotion value, and the values accumulate until clearMoveLog sends and empties
    * the list.
    */
   private final ArrayList<Integer> normalMoveLog;
   /**
    * Same layout as normalMoveLog, used instead when this device has the second-player role.
    */
   private final ArrayList<Integer> flippedMoveLog;
   /**
    * Kept so the next move can remove this move's highlights and finishTurn can paint them orange.
    */
   private Move lastMove;
   /**
    * Filled in onCreate and written into cell images to reset them after a move or check marker.
    */
   private int defaultCellRes;
   /**
    * Created on first use by findCachedViewById and maps a view id to its looked-up view.
    */
   private HashMap viewCache;
   
   public ChessOnline() {
      this.legalMoves = new ArrayList<>();
      this.normalMoveLog = new ArrayList<>();
      this.flippedMoveLog = new ArrayList<>();
   }
   
   // True when the side in check has no valid move left.
   private final boolean isGameEnded() {
      // For the second player, black counts as being in check, and its moves come from
      // getOpponentMoves; a single valid move means the game has not ended.
      if(this.isPlayer2Role()) {
         if(this.gameState.isBlackInCheck()) {
            boolean noValidMove = true;
            for(Move move : this.gameState.getOpponentMoves()) {
               if(move.isValid()) {
                  noValidMove = false;
                  break;
               }
            }

            if(noValidMove) {
               return true;
            }
         }
      }

      // A second player who reaches this point has not been checkmated, and white is never
      // examined for that role.
      if(this.isPlayer2Role()) {
         return false;
      }

      if(!this.gameState.isWhiteInCheck()) {
         return false;
      }

      // For the host, white must be in check with no valid move in getPlayerMoves; for example,
      // white in check with two moves that are both invalid returns true.
      boolean noValidMove = true;
      for(Move move : this.gameState.getPlayerMoves()) {
         if(move.isValid()) {
            noValidMove = false;
            break;
         }
      }

      return noValidMove;
   }

   /**
    * Starts from a fresh ChessGameState, so anything read from the previous gameState is lost; the
    * first grid only gets cell colours, while the second grid above it receives taps.
    */
   private final void setupViews() {
      this.setTxtChatWindow(new TextView(this));
      this.gameState = new ChessGameState();
      ChessCaptureView captureView = (ChessCaptureView)this.findCachedViewById(ViewIds.view_capture);
      captureView.setVisibility(View.VISIBLE);
      ((ChessCaptureView)this.findCachedViewById(ViewIds.view_capture)).setSkinType(this.getChessPieces());
      LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
      Function2<Integer, Integer, Integer> cellColorProvider = this.createCellColorProvider();
      this.createGrid(background, 8, 8, null, cellColorProvider, null, null, 6, null, true, true);
      LinearLayout midLayout = (LinearLayout)this.findCachedViewById(ViewIds.ll_mid);
      // The letter labels follow the role's orientation, which matches the mirrored board used for
      // the second player in applyMove.
      this.createAlphabetGrid(midLayout, null, 3, !this.isPlayer2Role());
      LinearLayout rows = (LinearLayout)this.findCachedViewById(ViewIds.ll_rows);
      this.createGrid(rows, 8, 8, this.createCellClickHandler(), null, null, null, 6, null, true, true);
   }

   /**
    * Called when the turn passes to the remote side and at game end. The role picks the log, which
    * is sent first and then emptied, so the next turn's moves start in an empty list.
    */
   private final void clearMoveLog() {
      ArrayList<Integer> moveLog;
      if(!this.isPlayer2Role()) {
         this.sendTurnUpdate(this.normalMoveLog);
         moveLog = this.normalMoveLog;
      } else {
         this.sendTurnUpdate(this.flippedMoveLog);
         moveLog = this.flippedMoveLog;
      }

      moveLog.clear();
   }

   /**
    * Removes the highlight from the selected view before dropping the reference; once selection is
    * null, that view can no longer be reached to clear it.
    */
   private final void clearSelection() {
      BoardSpot current = this.selection;
      if(current != null) {
         ImageView spotView = current.getSpotView();
         if(spotView != null) {
            spotView.setBackground(null);
         }
      }

      this.selection = null;
      this.clearIndicators();
   }

   /**
    * Must run before legalMoves is replaced, because indicators are only found through the moves
    * in this list; if the list were cleared first, old markers would stay on the board.
    */
   private final void clearIndicators() {
      if(this.legalMoves.size() > 0) {
         for(Move move : this.legalMoves) {
            this.getBoardImage(move.getToY(), move.getToX()).setImageResource(android.R.color.transparent);
         }
      }

      this.legalMoves.clear();
   }

   private final void setupBottomField() {
      this.setupOpponentInfo(this.getOpponentGame());
      // Wires the quit action, the settings callback and the chat action into the bottom field;
      // the quit action is shared with onBackPressed.
      BottomField.setButtonActions$default((BottomField)this.findCachedViewById(ViewIds.bottomfield), this.createQuitAction(), null, null, new BottomFieldCallback(), null, null, this.createChatAction(), null, null, 438, null);
   }

   /**
    * Only draws when the show-possible-moves setting is on. Moves marked valid get
    * ic_indicator_valid, and the others still get the plain ic_indicator so the player can see
    * them.
    */
   private final void refreshIndicators() {
      if(this.isShowPossibleMoves() && this.legalMoves.size() > 0) {
         for(Move move : this.legalMoves) {
            ImageView cellView;
            int indicatorRes;
            if(move.isValid()) {
               cellView = this.getBoardImage(move.getToY(), move.getToX());
               indicatorRes = R.drawable.ic_indicator_valid;
            } else {
               cellView = this.getBoardImage(move.getToY(), move.getToX());
               indicatorRes = R.drawable.ic_indicator;
            }

            cellView.setImageResource(indicatorRes);
         }
      }

   }

   /**
    * These static bridges let the inner callback classes and the animation listener reach the
    * private methods.
    */
   public static final void resetSelection(ChessOnline online) {
      online.clearSelection();
   }

   public static final void selectCell(ChessOnline online, int row, int col) {
      online.selectSquare(row, col);
   }

   public static final void renderState(ChessOnline online, ChessGameState state) {
      online.applyState(state);
   }

   public static final void performMove(ChessOnline online, Move move, Integer promotion) {
      online.applyMove(move, promotion);
   }

   public static final void onRemoteMove(ChessOnline online, ArrayList moveData) {
      online.handleRemoteMove(moveData);
   }

   public static final void completeTurn(ChessOnline online, boolean promotionRef) {
      online.finishTurn(promotionRef);
   }

   /**
    * Every cell of the size from getBoardSize is redrawn from the board values, so it needs
    * setBoardSize to have run first; the layers that hold highlights and indicators are not
    * touched.
    */
   private final void applyState(ChessGameState state) {
      this.gameState = state;
      int size = this.getBoardSize();

      for(int row = 0; row < size; ++row) {
         int rowSize = this.getBoardSize();

         for(int col = 0; col < rowSize; ++col) {
            ImageView cellView = this.getBackgroundImage(row, col);
            cellView.setImageResource(this.gameState.getPieceDrawable(state.getBoard()[row][col].intValue(), this.getChessPieces()));
         }
      }

   }

   private final void applyMove(Move move, Integer promotion) {
      // The selection is dropped without calling clearSelection; the highlight on the source cell
      // is removed at the setBackground call below.
      this.selection = null;
      Move previous = this.lastMove;
      // Removes the orange highlight that finishTurn put on the previous move's cells.
      if(previous != null) {
         this.getBoardImage(previous.getFromY(), previous.getFromX()).setBackground(null);
         this.getBoardImage(previous.getToY(), previous.getToX()).setBackground(null);
      }

      this.lastMove = move;
      int fromY = move.getFromY();
      int fromX = move.getFromX();
      int toY = move.getToY();
      int toX = move.getToX();
      // The moving piece is read before the board changes, so the promotion test further down
      // still sees the piece and not the emptied source square.
      int thisPieceImg = this.gameState.getBoard()[fromY][fromX];
      this.clearIndicators();
      this.getBackgroundImage(fromY, fromX).setImageResource(this.defaultCellRes);
      this.getBoardImage(fromY, fromX).setBackground(null);
      // The drawable for the animated piece is also taken before the board changes, while the
      // source square still holds the piece.
      int moveImg = this.gameState.getPieceDrawable(this.gameState.getBoard()[fromY][fromX].intValue(), this.getChessPieces());
      this.gameState.registerMove(move);

      Pair<Integer, Integer> kingPosition;
      // The king's cell image is reset before the move, so a check marker does not stay on a
      // square the king leaves. updateCheckMarkers sets it again after the turn.
      if(this.gameState.isWhiteInCheck()) {
         kingPosition = this.gameState.getKingPosition(true);
         this.getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.defaultCellRes);
      } else if(this.gameState.isBlackInCheck()) {
         kingPosition = this.gameState.getKingPosition(false);
         this.getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.defaultCellRes);
      }

      // The promotion value is passed on as is, and null means no promotion.
      this.gameState.applyMove(move, promotion);
      List<TurnRecord> savedGames = this.getSavedGames();
      Integer[][] boardCopy = this.gameState.getBoardCopy();
      Move recordedMove = this.lastMove;
      Pair<Integer, Integer> lastMovePosition = this.gameState.getLastMovePosition();
      // A snapshot of the board after the move is appended, together with the move and gameState's
      // last-move position.
      savedGames.add(new TurnRecord(boardCopy, recordedMove, lastMovePosition));
      // Only moves made on this device are logged, because a remote move arrives from the other
      // side and must not be sent back.
      if(this.isPlayer2Role()) {
         if(this.isLocalTurn()) {
            this.flippedMoveLog.add(fromY);
            this.flippedMoveLog.add(fromX);
            this.flippedMoveLog.add(toY);
            this.flippedMoveLog.add(toX);
            if(promotion != null) {
               this.flippedMoveLog.add(promotion);
            }
         }
      } else if(this.isLocalTurn()) {
         this.normalMoveLog.add(fromY);
         this.normalMoveLog.add(fromX);
         this.normalMoveLog.add(toY);
         this.normalMoveLog.add(toX);
         if(promotion != null) {
            this.normalMoveLog.add(promotion);
         }
      }

      // Captured by the animation listener. It is true when a piece of value 1 or 2 ends on row 0
      // or 7, which makes finishTurn play the "king" sound.
      final Ref.BooleanRef isPromotion = new Ref.BooleanRef();
      isPromotion.element = false;
      if((toY == 7 || toY == 0) && this.isKingPiece(thisPieceImg)) {
         isPromotion.element = true;
      }

      ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
      animationView.setVisibility(View.VISIBLE);
      ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setImageResource(moveImg);
      ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
      // The timer is stopped while the piece moves, and the click handler ignores taps and resets
      // the selection while it is off.
      this.setTimerRunning(false);
      float deltaX;
      float cellSize;
      float deltaY;
      // For example, with a cell size of 100 and a host move from (row 6, col 1) to (row 4, col
      // 1), the piece starts at x 100, y background+600 and travels 0 by −200. For the second
      // player the same move starts at x 600, y background+100 and travels +200.
      if(!this.isPlayer2Role()) {
         float startX = (float)this.getCellSize() * fromX;
         LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
         float startY = background.getY() + (float)this.getCellSize() * fromY;
         ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setX(startX);
         ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setY(startY);
         deltaX = (float)this.getCellSize() * (toX - fromX);
         cellSize = this.getCellSize();
         // The row delta is still a cell count here and is scaled by cellSize when the animation
         // is built.
         deltaY = toY - fromY;
      } else {
         // The board is drawn mirrored for the second player.
         float startX = (float)this.getCellSize() * (7 - fromX);
         LinearLayout background = (LinearLayout)this.findCachedViewById(ViewIds.ll_background);
         float startY = background.getY() + (float)this.getCellSize() * (7 - fromY);
         ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setX(startX);
         ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setY(startY);
         deltaX = (float)this.getCellSize() * (fromX - toX);
         cellSize = this.getCellSize();
         deltaY = fromY - toY;
      }

      TranslateAnimation animation = new TranslateAnimation(0.0F, deltaX, 0.0F, cellSize * deltaY);
      // The turn only finishes in onAnimationEnd, so the side switch and clock restart come 900 ms
      // after the move starts.
      animation.setDuration(900L);
      animation.setInterpolator(new AccelerateDecelerateInterpolator());
      animation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationRepeat(Animation finished) {
         }

         @Override
         public void onAnimationStart(Animation finished) {
         }

         @Override
         public void onAnimationEnd(Animation finished) {
            ChessOnline.completeTurn(ChessOnline.this, isPromotion.element);
         }
      });
      ((ImageView)this.findCachedViewById(ViewIds.img_animation)).startAnimation(animation);
   }

   /**
    * Values are compared as long before any int cast, so an out-of-range value fails here instead
    * of wrapping around; for example, 4294967296 would become index 0 if cast to int first.
    */
   private boolean isOnBoard(Object row, Object col) {
      if(!(row instanceof Number) || !(col instanceof Number)) {
         return false;
      }

      long r = ((Number)row).longValue();
      long c = ((Number)col).longValue();
      Integer[][] board = this.gameState.getBoard();
      return r >= 0 && r < board.length && board[(int)r] != null && c >= 0 && c < board[(int)r].length;
   }

   private boolean isRemoteMoveLegal(ArrayList<Long> moveData) {
      // The host plays white, the second player black: the moved piece and a promotion piece (queen,
      // rook, bishop or knight) are of the sender's colour, and the move is one of its valid moves.
      int base = this.isPlayer2Role() ? 10 : 20;
      // Without a fifth value the promotion defaults to base, so a plain move always passes the
      // range check. For example, a host receiving [1, 4, 3, 4] checks 20 in 20..23.
      long promotion = moveData.size() == 5 ? ((Number)moveData.get(4)).longValue() : base;
      // Reading the board here depends on handleRemoteMove having already checked the bounds and
      // that the square is not null.
      int piece = this.gameState.getBoard()[(int)((Number)moveData.get(0)).longValue()][(int)((Number)moveData.get(1)).longValue()];
      return promotion >= base && promotion <= base + 3
            && (this.isPlayer2Role() ? this.gameState.isPlayerPiece(piece) : this.gameState.isOpponentPiece(piece))
            && this.gameState.containsMove(new Move((int)((Number)moveData.get(0)).longValue(), (int)((Number)moveData.get(1)).longValue(), (int)((Number)moveData.get(2)).longValue(), (int)((Number)moveData.get(3)).longValue(), false));
   }

   /**
    * The checks run in an order where every board index follows its bounds and Number checks; if
    * they were reordered, a malformed list could throw a ClassCastException or
    * ArrayIndexOutOfBoundsException instead of ending the game.
    */
   private final void handleRemoteMove(ArrayList<Long> moveData) {
      // Any list that is null, shorter than four, off the board, starting from an empty or null
      // square, carrying a non-number fifth value, arriving on the local turn, not one of the remote
      // side's valid moves, or promoting to anything but a queen, rook, bishop or knight of its
      // colour is treated as the opponent quitting. Lists longer than five pass and are applied
      // without promotion.
      if(moveData != null && moveData.size() >= 4
            && this.isOnBoard(moveData.get(0), moveData.get(1))
            && this.isOnBoard(moveData.get(2), moveData.get(3))
            && (moveData.size() != 5 || moveData.get(4) instanceof Number)
            && this.gameState.getBoard()[(int)((Number)moveData.get(0)).longValue()][(int)((Number)moveData.get(1)).longValue()] != null
            && this.gameState.getBoard()[(int)((Number)moveData.get(0)).longValue()][(int)((Number)moveData.get(1)).longValue()].intValue() != 0 && !this.isLocalTurn()
            && this.isRemoteMoveLegal(moveData)) {
         // A pending draw offer ends once the opponent makes a legal move.
         this.setDrawOffered(false);
         // The fifth value becomes the promotion piece; any other accepted size passes null.
         if(moveData.size() == 5) {
            this.applyMove(new Move((int)((Number)moveData.get(0)).longValue(), (int)((Number)moveData.get(1)).longValue(), (int)((Number)moveData.get(2)).longValue(), (int)((Number)moveData.get(3)).longValue(), false, 16, null), Integer.valueOf((int)((Number)moveData.get(4)).longValue()));
         } else {
            this.applyMove(new Move((int)((Number)moveData.get(0)).longValue(), (int)((Number)moveData.get(1)).longValue(), (int)((Number)moveData.get(2)).longValue(), (int)((Number)moveData.get(3)).longValue(), false, 16, null), null);
         }
      } else {
         this.handleOpponentQuit();
      }

   }

   /**
    * Old indicators are cleared first, while legalMoves still lists them. The moves come from the
    * player's or the opponent's list, depending on the tapped piece's colour.
    */
   private final void selectSquare(int row, int col) {
      this.clearIndicators();
      int piece = this.gameState.getBoard()[row][col];
      if(this.gameState.isPlayerPiece(piece)) {
         ArrayList<Move> matching = new ArrayList<>();
         for(Move move : this.gameState.getPlayerMoves()) {
            if(move.getFromY() == row && move.getFromX() == col) {
               matching.add(move);
            }
         }

         for(Move move : matching) {
            this.legalMoves.add(move);
         }
      } else if(this.gameState.isOpponentPiece(piece)) {
         ArrayList<Move> matching = new ArrayList<>();
         for(Move move : this.gameState.getOpponentMoves()) {
            if(move.getFromY() == row && move.getFromX() == col) {
               matching.add(move);
            }
         }

         for(Move move : matching) {
            this.legalMoves.add(move);
         }
      }

      // The highlight is green if at least one move from the square is valid, and red if there are
      // none or all are invalid; an empty square therefore turns red.
      this.selection = new BoardSpot(row, col, this.getBoardImage(row, col), false, false);
      if(this.legalMoves.size() > 0) {
         boolean hasValidMove = false;
         for(Move move : this.legalMoves) {
            if(move.isValid()) {
               hasValidMove = true;
               break;
            }
         }

         if(hasValidMove) {
            AppUtilsKt.setRoundedBackground$default(this.getBoardImage(row, col), 6, R.color.green, 0, null, 12, null);
         } else {
            AppUtilsKt.setRoundedBackground$default(this.getBoardImage(row, col), 6, R.color.red, 0, null, 12, null);
         }
      } else {
         AppUtilsKt.setRoundedBackground$default(this.getBoardImage(row, col), 6, R.color.red, 0, null, 12, null);
      }

      this.refreshIndicators();
   }

   /**
    * This runs from onAnimationEnd, after applyMove has already changed gameState; the board is
    * redrawn here so the piece appears in place once the animation view is hidden.
    */
   private final void finishTurn(boolean promotionRef) {
      ImageView animationView = (ImageView)this.findCachedViewById(ViewIds.img_animation);
      animationView.setVisibility(View.GONE);
      ((ImageView)this.findCachedViewById(ViewIds.img_animation)).setLayerType(View.LAYER_TYPE_NONE, null);
      this.playSound(promotionRef ? "king" : "move");
      ChessCaptureView captureView = (ChessCaptureView)this.findCachedViewById(ViewIds.view_capture);
      captureView.updateCaptures(this.gameState);
      this.applyState(this.gameState);
      // Sides switch after the redraw, and the clock and check markers that follow are set for the
      // new side to move.
      this.setFirstPlayerSide(!this.isFirstPlayerSide());
      PlayerSide winner = this.gameState.getWinner();
      // Once there is a winner the logged moves are sent only if isGameEnded is false for this
      // device's side, and then gameEnded finishes the match.
      if(winner != null) {
         if(!this.isGameEnded()) {
            this.clearMoveLog();
         }

         this.gameEnded(winner, null);
      } else {
         ((TopField)this.findCachedViewById(ViewIds.topfield)).startClock(this.isFirstPlayerSide(), 80000L, true);
         this.updateCheckMarkers();
         // On this device's turn, taps are enabled again and the opponent's last move is shown in
         // orange when that setting is on. Otherwise the moves just made are sent through
         // clearMoveLog.
         if(this.isLocalTurn()) {
            this.setTimerRunning(true);
            Move previous = this.lastMove;
            if(previous != null && this.isShowLastMove()) {
               AppUtilsKt.setRoundedBackground$default(this.getBoardImage(previous.getFromY(), previous.getFromX()), 6, R.color.orange, 0, null, 12, null);
               AppUtilsKt.setRoundedBackground$default(this.getBoardImage(previous.getToY(), previous.getToX()), 6, R.color.orange, 0, null, 12, null);
            }
         } else {
            this.setTimerRunning(false);
            this.clearMoveLog();
         }
      }

   }

   // Marks each king that is in check, otherwise resets its cell.
   public final void updateCheckMarkers() {
      // Both kings are handled on every call, so the reset branch removes a marker from a king
      // that is no longer in check.
      Pair<Integer, Integer> kingPosition;
      if(this.gameState.isWhiteInCheck()) {
         kingPosition = this.gameState.getKingPosition(true);
         this.getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(R.drawable.king_checked);
      } else {
         kingPosition = this.gameState.getKingPosition(true);
         this.getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.defaultCellRes);
      }

      if(this.gameState.isBlackInCheck()) {
         kingPosition = this.gameState.getKingPosition(false);
         this.getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(R.drawable.king_checked);
      } else {
         kingPosition = this.gameState.getKingPosition(false);
         this.getBoardImage(kingPosition.getFirst().intValue(), kingPosition.getSecond().intValue()).setImageResource(this.defaultCellRes);
      }

   }

   public final BoardSpot getSelection() {
      return this.selection;
   }

   public final ChessGameState getGameState() {
      return this.gameState;
   }

   /**
    * Returns the live list, so the click handler reads the same moves that the indicators show.
    */
   public final ArrayList<Move> getLegalMoves() {
      return this.legalMoves;
   }

   /**
    * Maps (row, col) to a cell drawable, using the transparent one on dark cells and the white one
    * elsewhere; it is used for the background grid.
    */
   public final Function2<Integer, Integer, Integer> createCellColorProvider() {
      final class CellColorProvider extends Lambda implements Function2 {
         CellColorProvider() {
            super(2);
         }

         public final int invoke(int row, int col) {
            return ChessOnline.this.getGameState().isDarkCell(row, col)
                  ? R.drawable.background_cell_checkers_transparent
                  : R.drawable.background_cell_checkers_white;
         }

         @Override
         public Object invoke(Object row, Object col) {
            // This generic bridge unboxes the grid's boxed coordinates and forwards them to the
            // int overload.
            return this.invoke(((Number)row).intValue(), ((Number)col).intValue());
         }
      }
      return new CellColorProvider();
   }

   public final Function2<Integer, Integer, Unit> createCellClickHandler() {
      final class CellClickHandler extends Lambda implements Function2 {
         CellClickHandler() {
            super(2);
         }

         @Override
         public Object invoke(Object row, Object col) {
            this.invoke(((Number)row).intValue(), ((Number)col).intValue());
            return Unit.INSTANCE;
         }

         public final void invoke(int row, int col) {
            // Taps only count while the timer runs and the game has not ended, which excludes the
            // animation and the remote side's turn; any other tap just clears the selection.
            if(ChessOnline.this.getTimerRunning() && !ChessOnline.this.getGameEnded()) {
               final Ref.ObjectRef<Move> captureRef = new Ref.ObjectRef<>();
               captureRef.element = null;
               boolean found = false;
               // With a selection, the first legal move whose target is the tapped cell is taken.
               if(ChessOnline.this.getSelection() != null) {
                  for(Move move : ChessOnline.this.getLegalMoves()) {
                     if(row == move.getToY() && col == move.getToX()) {
                        captureRef.element = move;
                        found = true;
                        break;
                     }
                  }
               }

               if(found) {
                  // A matching move that is not valid does nothing, and the selection and
                  // indicators stay as they are.
                  if(captureRef.element.isValid()) {
                     // A piece of value 1 or 2 reaching row 0 or 7 opens the promotion dialog. The
                     // move is then applied by performMove with the chosen piece, and the early
                     // return skips the plain applyMove.
                     if(captureRef.element.getToY() == 7 || captureRef.element.getToY() == 0) {
                        ChessOnline online = ChessOnline.this;
                        Integer[][] board = online.getGameState().getBoard();
                        Integer[] boardRow = board[captureRef.element.getFromY()];
                        if(online.isKingPiece(boardRow[captureRef.element.getFromX()].intValue())) {
                           ActivityGame game = ChessOnline.this;
                           final class PromotionCallback extends Lambda implements Function1 {
                              PromotionCallback() {
                                 super(1);
                              }

                              @Override
                              public Object invoke(Object piece) {
                                 this.invoke(((Number)piece).intValue());
                                 return Unit.INSTANCE;
                              }

                              public final void invoke(int piece) {
                                 ChessOnline.performMove(ChessOnline.this, captureRef.element, Integer.valueOf(piece));
                              }
                           }
                           game.showPromotionDialog(captureRef.element.getToY() == 0, new PromotionCallback(), ChessOnline.this.getChessPieces());
                           return;
                        }
                     }

                     ChessOnline.this.applyMove(captureRef.element, null);
                  }
               } else {
                  // With no matching target, the tapped cell becomes the new selection only if it
                  // holds a piece of the side to move. An empty cell or an enemy piece leaves the
                  // current selection.
                  int piece = ChessOnline.this.getGameState().getBoard()[row][col];
                  if(ChessOnline.this.getGameState().isPlayerPiece(piece) && ChessOnline.this.isFirstPlayerSide()
                        || ChessOnline.this.getGameState().isOpponentPiece(piece) && !ChessOnline.this.isFirstPlayerSide()) {
                     BoardSpot current = ChessOnline.this.getSelection();
                     if(current != null) {
                        ImageView spotView = current.getSpotView();
                        if(spotView != null) {
                           spotView.setBackground(null);
                        }
                     }

                     ChessOnline.selectCell(ChessOnline.this, row, col);
                  }
               }

               return;
            }

            ChessOnline.resetSelection(ChessOnline.this);
         }
      }
      return new CellClickHandler();
   }

   /**
    * Registered in onCreate through handleChatChildListener, so each incoming move list reaches
    * handleRemoteMove.
    */
   public final Function1<ArrayList<Long>, Unit> createRemoteMoveHandler() {
      final class RemoteMoveHandler extends Lambda implements Function1 {
         RemoteMoveHandler() {
            super(1);
         }

         @Override
         public Object invoke(Object moveData) {
            // The cast is unchecked, but handleRemoteMove reads elements only through Number, so
            // any numeric boxed type is accepted.
            this.invoke((ArrayList<Long>)moveData);
            return Unit.INSTANCE;
         }

         public final void invoke(ArrayList<Long> it) {
            ChessOnline.onRemoteMove(ChessOnline.this, it);
         }
      }
      return new RemoteMoveHandler();
   }

   /**
    * Each id is looked up once and then cached. A null result is stored too, but since get then
    * returns null again, findViewById runs again on later calls for that id.
    */
   public View findCachedViewById(int resId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(resId);
      if(view == null) {
         view = this.findViewById(resId);
         this.viewCache.put(resId, view);
      }

      return view;
   }

   /**
    * Returns true only for the piece values 1 and 2; both the promotion dialog and the promotion
    * sound depend on this test.
    */
   public final boolean isKingPiece(int piece) {
      boolean result;
      if(piece != 1 && piece != 2) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public void onBackPressed() {
      // Uses the same quit action as the bottom field's quit button.
      this.createQuitAction().invoke();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Setup runs only when finishIfRestored returns true.
      if(this.finishIfRestored(savedInstanceState)) {
         // The board size must be set before setupViews and applyState, because both loop over
         // getBoardSize.
         this.setBoardSize(8);
         ContextCompat.getColor(this, R.color.beige);
         ContextCompat.getColor(this, R.color.greenOpacity);
         ContextCompat.getColor(this, R.color.greenOpacity);
         this.defaultCellRes = ContextCompat.getColor(this, R.color.transparent);
         ContextCompat.getColor(this, R.color.blueOpacity);
         // setupViews has to come first, because it creates gameState, which the later steps and
         // the tap and remote handlers use.
         this.setupViews();
         this.setupBottomField();
         ((TopField)this.findCachedViewById(ViewIds.topfield)).startClock(this.isFirstPlayerSide(), 80000L, true);
         if(!this.isPlayer2Role()) {
            this.startAsHost();
         } else {
            this.joinAsSecondPlayer();
         }

         // The starting position is set up and drawn after the remote handler is registered, using
         // the gameState that setupViews created.
         this.handleChatChildListener(this.createRemoteMoveHandler());
         this.gameState.setupInitialPosition();
         this.applyState(this.gameState);
      }

   }

   /**
    * Settings action for the bottom field; it opens the settings dialog with ExitDialogCallback as
    * its callback.
    */
   private final class BottomFieldCallback extends Lambda implements Function0 {
      BottomFieldCallback() {
         super(0);
      }

      @Override
      public Object invoke() {
         this.execute();
         return Unit.INSTANCE;
      }

      public final void execute() {
         ChessOnline.this.openSettingsDialog(true, true, false, false, true, false, new ChessOnline.BottomFieldCallback.ExitDialogCallback()).invoke();
      }

      /**
       * Redraws every piece and the capture view with the current getChessPieces skin, so a skin
       * chosen in the settings takes effect on the board.
       */
      private final class ExitDialogCallback extends Lambda implements Function0 {
         ExitDialogCallback() {
            super(0);
         }

         @Override
         public Object invoke() {
            this.execute();
            return Unit.INSTANCE;
         }

         public final void execute() {
            ChessOnline.renderState(ChessOnline.this, ChessOnline.this.getGameState());
            ((ChessCaptureView)ChessOnline.this.findCachedViewById(ViewIds.view_capture)).setSkinType(ChessOnline.this.getChessPieces());
         }
      }
   }
}
