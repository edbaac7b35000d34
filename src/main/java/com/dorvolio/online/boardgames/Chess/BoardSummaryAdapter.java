package com.dorvolio.online.boardgames.Chess;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online.boardgames.Helpclasses.Move;
import com.dorvolio.online.boardgames.Helpclasses.SavedGame;
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord;
import com.dorvolio.online.boardgames.Sudoku.SudokuCellView;
import com.dorvolio.online3d.classic.R;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Adapter that lists one row per recorded turn of a saved game, redrawing that turn's board from
 * the game id into a background layer and an optional foreground layer.
 */
public final class BoardSummaryAdapter
  extends RecyclerView.Adapter<BoardSummaryAdapter.SummaryViewHolder>
{
  private final SavedGame game;
  
  public BoardSummaryAdapter(SavedGame paramSavedGame)
  {
    this.game = paramSavedGame;
  }
  
  // Applies default arguments to drawConnect4Board as selected by the bit mask.
  public static void drawConnect4Board$default(BoardSummaryAdapter paramAdapter, LinearLayout paramLinearLayout, int paramInt1, int paramInt2, Function2<? super Integer, ? super Integer, Integer> paramFunction2, TurnRecord paramTurnRecord, int paramInt3, Object paramObject)
  {
    // Bit 4 replaces the cell function with null and bit 8 drops the turn record; the layout and
    // the row and column counts are always used. With mask 8 only the overlay cells are drawn,
    // without pieces.
    paramAdapter.drawConnect4Board(paramLinearLayout, paramInt1, paramInt2, (paramInt3 & 4) != 0 ? null : paramFunction2, (paramInt3 & 8) != 0 ? null : paramTurnRecord);
  }
  
  // Applies default arguments to drawChessBoard as selected by the bit mask.
  public static void drawChessBoard$default(BoardSummaryAdapter paramAdapter, LinearLayout paramLinearLayout, Function2<? super Integer, ? super Integer, Integer> paramFunction2, boolean paramBoolean, TurnRecord paramTurnRecord, int paramInt, Object paramObject)
  {
    // Bit 1 nulls the cell function, bit 2 forces the flip flag to false and bit 4 drops the turn
    // record. With mask 4 the layer carries highlights only, but still flips with the finished
    // flag.
    paramAdapter.drawChessBoard(paramLinearLayout, (paramInt & 1) != 0 ? null : paramFunction2, (paramInt & 2) != 0 ? false : paramBoolean, (paramInt & 4) != 0 ? null : paramTurnRecord);
  }
  
  /**
   * Values 1 and 2 pick a player icon; anything else, including 0 for an empty cell, gives the
   * transparent color.
   */
  private final int getTicTacToePlayerIcon(int paramInt)
  {
    if (paramInt != 1)
    {
      if (paramInt != 2) {
        return R.color.transparent;
      }
      return R.drawable.ic_player2_tictactoe;
    }
    return R.drawable.ic_player1_tictactoe;
  }
  
  /**
   * True when the row and column parities differ: (0,1) and (1,0) are dark, (0,0) and (1,1) are
   * not.
   */
  public final boolean isDarkSquare(int paramInt1, int paramInt2)
  {
    boolean bool2 = paramInt2 % 2 != 0;
    boolean bool1 = true;
    if (!bool2) {
      return paramInt1 % 2 != 0;
    }
    if (paramInt1 % 2 != 0) {
      bool1 = false;
    }
    return bool1;
  }
  
  @Override
  public int getItemCount()
  {
    // One list item per turn; an empty turn list shows nothing.
    return this.game.getTurns().size();
  }
  
  // Extra gap below the rows that close a 3x3 sudoku block.
  public final int getGridGapBottom(int paramInt1, int paramInt2)
  {
    // The column argument is ignored. Only rows 2 and 5 get the gap; row 8 is the outer edge.
    if (paramInt1 != 2)
    {
      if (paramInt1 != 5) {
        return 0;
      }
      return 4;
    }
    return 4;
  }
  
  // Extra gap right of the columns that close a 3x3 sudoku block.
  public final int getGridGapRight(int paramInt1, int paramInt2)
  {
    // The row argument is ignored. Only columns 2 and 5 get the gap.
    if (paramInt2 != 2)
    {
      if (paramInt2 != 5) {
        return 0;
      }
      return 4;
    }
    return 4;
  }
  
  /**
   * The record must not be null, because it is read for every cell. A checked king takes priority:
   * while one is set, the last-move squares are not marked.
   */
  public final Function2<Integer, Integer, Integer> createHighlighter(final TurnRecord paramTurnRecord)
  {
    // Marks the checked king, or else the squares of the last move.
    final class LastMoveHighlighter
      extends Lambda<Integer>
      implements Function2<Integer, Integer, Integer>
    {
      LastMoveHighlighter()
      {
        super(2);
      }
      
      public final int highlightResource(int paramInt1, int paramInt2)
      {
        Pair<Integer, Integer> localPair = paramTurnRecord.getPosition();
        int i = R.drawable.background_cell_checkers_transparent;
        if (localPair != null)
        {
          if (localPair.getFirst().intValue() == paramInt1 && localPair.getSecond().intValue() == paramInt2) {
            i = R.drawable.king_checked;
          }
        }
        else
        {
          Move localMove = paramTurnRecord.getMove();
          // A cell is marked when it is the move's origin or its target. Y is compared with the
          // row and X with the column.
          if (localMove == null || localMove.getFromY() != paramInt1 || paramTurnRecord.getMove().getFromX() != paramInt2)
          {
            Move localMove1 = paramTurnRecord.getMove();
            if (localMove1 == null || localMove1.getToY() != paramInt1 || paramTurnRecord.getMove().getToX() != paramInt2) {
              return i;
            }
          }
          i = R.drawable.background_last_move;
        }
        return i;
      }
      
      @Override
      public Integer invoke(Integer paramInteger1, Integer paramInteger2)
      {
        return highlightResource(paramInteger1.intValue(), paramInteger2.intValue());
      }
    }
    return new LastMoveHighlighter();
  }
  
  /**
   * Draws paramInt1 rows by paramInt2 columns, reading the board as [row][column]. The board must
   * be at least that large.
   */
  public final void drawConnect4Board(LinearLayout paramLinearLayout, int paramInt1, int paramInt2, Function2<? super Integer, ? super Integer, Integer> paramFunction2, TurnRecord paramTurnRecord)
  {
    for (int i = 0; i < paramInt1; i++)
    {
      LinearLayout localLinearLayout = new LinearLayout(paramLinearLayout.getContext());
      localLinearLayout.setOrientation(0);
      localLinearLayout.setWeightSum(paramInt2);
      for (int j = 0; j < paramInt2; j++)
      {
        ImageView localImageView = new ImageView(paramLinearLayout.getContext());
        // Height -1 is match-parent and is overwritten below. Weight 1 against the row's weight
        // sum lets the columns share the width equally.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(paramLinearLayout.getResources().getDimensionPixelSize(R.dimen.my_value), -1, 1);
        Context localContext = paramLinearLayout.getContext();
        // The height is always 320dp/7, whatever the row count. At density 2.0 that is 640/7 =
        // 91px.
        localLayoutParams.height = dpToPixels(320, localContext) / 7;
        localImageView.setLayoutParams(localLayoutParams);
        if (paramFunction2 != null) {
          localImageView.setBackground(ContextCompat.getDrawable(localImageView.getContext(), paramFunction2.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (paramTurnRecord != null) {
          localImageView.setImageResource(getConnect4PlayerIcon(paramTurnRecord.getBoard()[i][j].intValue()));
        }
        localLinearLayout.addView(localImageView);
      }
      paramLinearLayout.addView(localLinearLayout);
    }
  }
  
  /**
   * Fixed 8x8 grid. The turn's board must have at least 8 rows of 8.
   */
  public final void drawReversiBoard(LinearLayout paramLinearLayout, Function2<? super Integer, ? super Integer, Integer> paramFunction2, TurnRecord paramTurnRecord)
  {
    for (int i = 0; i < 8; i++)
    {
      LinearLayout localLinearLayout = new LinearLayout(paramLinearLayout.getContext());
      localLinearLayout.setOrientation(0);
      localLinearLayout.setWeightSum(8);
      for (int j = 0; j < 8; j++)
      {
        ImageView localImageView = new ImageView(paramLinearLayout.getContext());
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(paramLinearLayout.getResources().getDimensionPixelSize(R.dimen.my_value), -1, 1);
        Context localContext = paramLinearLayout.getContext();
        // 320dp split over 8 rows: at density 2.0, 640/8 = 80px per cell.
        localLayoutParams.height = dpToPixels(320, localContext) / 8;
        localImageView.setPadding(3, 3, 3, 3);
        localImageView.setLayoutParams(localLayoutParams);
        if (paramFunction2 != null) {
          localImageView.setBackground(ContextCompat.getDrawable(localImageView.getContext(), paramFunction2.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (paramTurnRecord != null) {
          localImageView.setImageResource(getReversiPieceIcon(paramTurnRecord.getBoard()[i][j].intValue()));
        }
        localLinearLayout.addView(localImageView);
      }
      paramLinearLayout.addView(localLinearLayout);
    }
  }
  
  /**
   * When flipped, both the layout and every cell are turned 180 degrees. The board appears
   * reversed while the pieces stay upright.
   */
  public final void drawCheckersBoard(LinearLayout paramLinearLayout, Function2<? super Integer, ? super Integer, Integer> paramFunction2, boolean paramBoolean, TurnRecord paramTurnRecord)
  {
    for (int i = 0; i < 8; i++)
    {
      LinearLayout localLinearLayout = new LinearLayout(paramLinearLayout.getContext());
      localLinearLayout.setOrientation(0);
      localLinearLayout.setWeightSum(8);
      for (int j = 0; j < 8; j++)
      {
        ImageView localImageView = new ImageView(paramLinearLayout.getContext());
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(paramLinearLayout.getResources().getDimensionPixelSize(R.dimen.my_value), -1, 1);
        Context localContext = paramLinearLayout.getContext();
        localLayoutParams.height = dpToPixels(320, localContext) / 8;
        localImageView.setPadding(3, 3, 3, 3);
        localImageView.setLayoutParams(localLayoutParams);
        if (paramFunction2 != null) {
          localImageView.setBackground(ContextCompat.getDrawable(localImageView.getContext(), paramFunction2.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (paramTurnRecord != null) {
          localImageView.setImageResource(getCheckersPieceIcon(paramTurnRecord.getBoard()[i][j].intValue()));
        }
        if (paramBoolean) {
          localImageView.setRotation(180.0F);
        }
        localLinearLayout.addView(localImageView);
      }
      paramLinearLayout.addView(localLinearLayout);
    }
    if (paramBoolean) {
      paramLinearLayout.setRotation(180.0F);
    }
  }
  
  @Override
  public void onBindViewHolder(BoardSummaryAdapter.SummaryViewHolder paramSummaryViewHolder, int paramInt)
  {
    TextView localTextView = (TextView)paramSummaryViewHolder.itemView.findViewById(ViewIds.txt_summary_turn);
    // Positions start at 0, so position 0 is labelled "Move #1". Both layers are emptied next
    // because holders are reused; otherwise the new cells would pile onto the previous turn's.
    localTextView.setText((CharSequence)("Move #" + (paramInt + 1)));
    ((LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg)).removeAllViews();
    ((LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_fg)).removeAllViews();
    LinearLayout localLinearLayout;
    TurnRecord localTurnRecord;
    // An unknown game id leaves both layers empty, with only the label set. Only chess and
    // checkers put the wood texture behind the board.
    switch (this.game.getGameId())
    {
    case "Tictactoe": 
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      localLinearLayout.setBackground(null);
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      drawTicTacToeBoard(localLinearLayout, getTicTacToeBackground(), (TurnRecord)this.game.getTurns().get(paramInt));
      break;
    case "Sudoku": 
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      localLinearLayout.setBackground(null);
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      drawSudokuBoard(localLinearLayout, getSudokuBackground(), (TurnRecord)this.game.getTurns().get(paramInt));
      break;
    case "Reversi": 
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      localLinearLayout.setBackground(null);
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      drawReversiBoard(localLinearLayout, getReversiBackground(), (TurnRecord)this.game.getTurns().get(paramInt));
      break;
    case "Connect4": 
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      localLinearLayout.setBackground(null);
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      // Connect4 is 6 rows by 7 columns. The discs go in the background layer and the overlay
      // image is drawn on top, without pieces.
      drawConnect4Board(localLinearLayout, 6, 7, getConnect4Background(), (TurnRecord)this.game.getTurns().get(paramInt));
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_fg);
      drawConnect4Board$default(this, localLinearLayout, 6, 7, getConnect4Foreground(), null, 8, null);
      break;
    case "Chess": 
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      localLinearLayout.setBackground(ContextCompat.getDrawable(paramSummaryViewHolder.getContext(), R.drawable.ic_wood));
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      // Chess reuses the checkers squares over the wood and is flipped once the game is finished.
      Function2<Integer, Integer, Integer> localFunction2 = getCheckersBackground();
      localTurnRecord = (TurnRecord)this.game.getTurns().get(paramInt);
      drawChessBoard(localLinearLayout, localFunction2, this.game.isFinished(), localTurnRecord);
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_fg);
      drawChessBoard$default(this, localLinearLayout, createHighlighter((TurnRecord)this.game.getTurns().get(paramInt)), this.game.isFinished(), null, 4, null);
      break;
    case "Checkers": 
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      localLinearLayout.setBackground(ContextCompat.getDrawable(paramSummaryViewHolder.getContext(), R.drawable.ic_wood));
      localLinearLayout = (LinearLayout)paramSummaryViewHolder.itemView.findViewById(ViewIds.ll_summary_bg);
      Function2<Integer, Integer, Integer> localFunction21 = getCheckersBackground();
      localTurnRecord = (TurnRecord)this.game.getTurns().get(paramInt);
      // Checkers uses only the background layer; the foreground layer stays empty after the
      // clearing above.
      drawCheckersBoard(localLinearLayout, localFunction21, this.game.isFinished(), localTurnRecord);
      break;
    default: 
      break;
    }
  }
  
  @Override
  public BoardSummaryAdapter.SummaryViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    // attachToRoot is false because RecyclerView adds the item view itself.
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_summary, paramViewGroup, false);
    return new BoardSummaryAdapter.SummaryViewHolder(localView);
  }
  
  /**
   * 9x9 grid. The black layout background shows through the cell margins as grid lines.
   */
  public final void drawSudokuBoard(LinearLayout paramLinearLayout, Function2<? super Integer, ? super Integer, Integer> paramFunction2, TurnRecord paramTurnRecord)
  {
    paramLinearLayout.setBackgroundColor(ContextCompat.getColor(paramLinearLayout.getContext(), R.color.black));
    for (int i = 0; i < 9; i++)
    {
      Context localContext = paramLinearLayout.getContext();
      LinearLayout localLinearLayout = new LinearLayout(localContext);
      localLinearLayout.setOrientation(0);
      localLinearLayout.setWeightSum(9);
      for (int j = 0; j < 9; j++)
      {
        Context localContext1 = paramLinearLayout.getContext();
        SudokuCellView localSudokuCellView = new SudokuCellView(localContext1, null, 0, 6, null);
        int dimensionPixelSize = paramLinearLayout.getResources().getDimensionPixelSize(R.dimen.my_value);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(dimensionPixelSize, -1, 1);
        // Only columns 2 and 5 receive margins. Cell (2,5) gets 1,1,5,5 and cell (4,2) gets
        // 1,1,5,1.
        if (j == 2 || j == 5) {
          localLayoutParams.setMargins(1, 1, getGridGapRight(i, j) + 1, getGridGapBottom(i, j) + 1);
        }
        Context localContext2 = paramLinearLayout.getContext();
        // Two pixels are removed from each cell to leave room for the margins. At density 2.0:
        // 640/9 = 71, minus 2 gives 69px.
        localLayoutParams.height = dpToPixels(320, localContext2) / 9 - 2;
        localSudokuCellView.setPadding(3, 3, 3, 3);
        localSudokuCellView.setLayoutParams(localLayoutParams);
        if (paramFunction2 != null) {
          localSudokuCellView.setBackground(ContextCompat.getDrawable(localSudokuCellView.getContext(), paramFunction2.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (paramTurnRecord != null)
        {
          int value = paramTurnRecord.getBoard()[i][j];
          // Zero marks an empty cell, so no number is drawn.
          if (value != 0) {
            SudokuCellView.setDigit$default(localSudokuCellView, String.valueOf(value), false, 2, null);
          }
          Move localMove = paramTurnRecord.getMove();
          // Outline the last played cell, colored by whether the move was valid.
          if (localMove != null && i == localMove.getFromY() && j == paramTurnRecord.getMove().getFromX()) {
            AppUtilsKt.setRoundedBackground$default(localSudokuCellView, 6, R.color.orange, 0, Integer.valueOf(paramTurnRecord.getMove().isValid() ? R.color.green : R.color.red), 4, null);
          }
        }
        localLinearLayout.addView(localSudokuCellView);
      }
      paramLinearLayout.addView(localLinearLayout);
    }
  }
  
  /**
   * Same layout as checkers. When flipped, both the layout and each piece are rotated so the
   * pieces stay upright.
   */
  public final void drawChessBoard(LinearLayout paramLinearLayout, Function2<? super Integer, ? super Integer, Integer> paramFunction2, boolean paramBoolean, TurnRecord paramTurnRecord)
  {
    for (int i = 0; i < 8; i++)
    {
      LinearLayout localLinearLayout = new LinearLayout(paramLinearLayout.getContext());
      localLinearLayout.setOrientation(0);
      localLinearLayout.setWeightSum(8);
      for (int j = 0; j < 8; j++)
      {
        ImageView localImageView = new ImageView(paramLinearLayout.getContext());
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(paramLinearLayout.getResources().getDimensionPixelSize(R.dimen.my_value), -1, 1);
        Context localContext = paramLinearLayout.getContext();
        localLayoutParams.height = dpToPixels(320, localContext) / 8;
        localImageView.setPadding(3, 3, 3, 3);
        localImageView.setLayoutParams(localLayoutParams);
        if (paramFunction2 != null) {
          localImageView.setBackground(ContextCompat.getDrawable(localImageView.getContext(), paramFunction2.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (paramTurnRecord != null) {
          localImageView.setImageResource(getChessPieceIcon(paramTurnRecord.getBoard()[i][j].intValue()));
        }
        if (paramBoolean) {
          localImageView.setRotation(180.0F);
        }
        localLinearLayout.addView(localImageView);
      }
      paramLinearLayout.addView(localLinearLayout);
    }
    if (paramBoolean) {
      paramLinearLayout.setRotation(180.0F);
    }
  }
  
  /**
   * 1 and 2 are plain discs and 11 and 22 their king forms. Any other value, 0 included, gives the
   * transparent color.
   */
  public final int getCheckersPieceIcon(int paramInt)
  {
    if (paramInt != 1)
    {
      if (paramInt != 2)
      {
        if (paramInt != 11)
        {
          if (paramInt != 22) {
            return R.color.transparent;
          }
          return R.drawable.ic_disc_black_king;
        }
        return R.drawable.ic_disc_default_king;
      }
      return R.drawable.ic_disc_black;
    }
    return R.drawable.ic_disc_default;
  }
  
  /**
   * Fixed 12x12 grid. The turn's board must be at least 12 by 12.
   */
  public final void drawTicTacToeBoard(LinearLayout paramLinearLayout, Function2<? super Integer, ? super Integer, Integer> paramFunction2, TurnRecord paramTurnRecord)
  {
    for (int i = 0; i < 12; i++)
    {
      LinearLayout localLinearLayout = new LinearLayout(paramLinearLayout.getContext());
      localLinearLayout.setOrientation(0);
      localLinearLayout.setWeightSum(12);
      for (int j = 0; j < 12; j++)
      {
        ImageView localImageView = new ImageView(paramLinearLayout.getContext());
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(paramLinearLayout.getResources().getDimensionPixelSize(R.dimen.my_value), -1, 1);
        Context localContext = paramLinearLayout.getContext();
        // At density 2.0, 640/12 = 53px per cell.
        localLayoutParams.height = dpToPixels(320, localContext) / 12;
        localImageView.setPadding(3, 3, 3, 3);
        localImageView.setLayoutParams(localLayoutParams);
        if (paramFunction2 != null) {
          localImageView.setBackground(ContextCompat.getDrawable(localImageView.getContext(), paramFunction2.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (paramTurnRecord != null) {
          localImageView.setImageResource(getTicTacToePlayerIcon(paramTurnRecord.getBoard()[i][j].intValue()));
        }
        localLinearLayout.addView(localImageView);
      }
      paramLinearLayout.addView(localLinearLayout);
    }
  }
  
  public final int dpToPixels(int paramInt, Context paramContext)
  {
    // Unit 1 is density-independent pixels, and the result is truncated. 320dp at density 2.625 is
    // 840px.
    return (int)TypedValue.applyDimension(1, paramInt, paramContext.getResources().getDisplayMetrics());
  }
  
  /**
   * Only 1 and 2 have an icon; every other value is transparent.
   */
  public final int getConnect4PlayerIcon(int paramInt)
  {
    if (paramInt != 1)
    {
      if (paramInt != 2) {
        return R.color.transparent;
      }
      return R.drawable.ic_player2_connect4;
    }
    return R.drawable.ic_player1_connect4;
  }
  
  public final Function2<Integer, Integer, Integer> getConnect4Background()
  {
    return Connect4CellBackground.INSTANCE;
  }
  
  /**
   * 1 and 2 are pawns, 10 to 14 white pieces and 20 to 24 black pieces. Values outside these, 0
   * included, give the transparent color.
   */
  public final int getChessPieceIcon(int paramInt)
  {
    if (paramInt != 1)
    {
      if (paramInt != 2)
      {
        switch (paramInt)
        {
        case 10: 
          return R.drawable.ic_white_tower;
        case 11: 
          return R.drawable.ic_white_horse;
        case 12: 
          return R.drawable.ic_white_runner;
        case 13: 
          return R.drawable.ic_white_queen;
        case 14: 
          return R.drawable.ic_white_king;
        case 20: 
          return R.drawable.ic_black_tower;
        case 21: 
          return R.drawable.ic_black_horse;
        case 22: 
          return R.drawable.ic_black_runner;
        case 23: 
          return R.drawable.ic_black_queen;
        case 24: 
          return R.drawable.ic_black_king;
        default: 
          return R.color.transparent;
        }
      }
      return R.drawable.ic_black_pawn;
    }
    return R.drawable.ic_white_pawn;
  }
  
  public final Function2<Integer, Integer, Integer> getConnect4Foreground()
  {
    return Connect4CellForeground.INSTANCE;
  }
  
  public final int getReversiPieceIcon(int paramInt)
  {
    if (paramInt != 1)
    {
      if (paramInt != 2) {
        return R.color.transparent;
      }
      return R.drawable.ic_player2_reversi;
    }
    return R.drawable.ic_player1_reversi;
  }
  
  public final Function2<Integer, Integer, Integer> getReversiBackground()
  {
    return ReversiCellBackground.INSTANCE;
  }
  
  public final Function2<Integer, Integer, Integer> getCheckersBackground()
  {
    // A new instance is made on each call because it reads this adapter's isDarkSquare; the other
    // cell functions are shared singletons.
    return new BoardSummaryAdapter.CheckersCellBackground();
  }
  
  private final class CheckersCellBackground
    extends Lambda<Integer>
    implements Function2<Integer, Integer, Integer>
  {
    CheckersCellBackground()
    {
      super(2);
    }
    
    public final int checkerResource(int paramInt1, int paramInt2)
    {
      if (BoardSummaryAdapter.this.isDarkSquare(paramInt1, paramInt2)) {
        // Dark squares stay transparent so the wood texture behind shows through.
        return R.drawable.background_cell_checkers_transparent;
      }
      return R.drawable.background_cell_checkers_white;
    }
    
    @Override
    public Integer invoke(Integer paramInteger1, Integer paramInteger2)
    {
      return checkerResource(paramInteger1.intValue(), paramInteger2.intValue());
    }
  }
  
  public final Function2<Integer, Integer, Integer> getSudokuBackground()
  {
    return SudokuCellBackground.INSTANCE;
  }
  
  public final Function2<Integer, Integer, Integer> getTicTacToeBackground()
  {
    return TicTacToeCellBackground.INSTANCE;
  }
  
  /**
   * Keeps the item view's context for drawable lookups while binding.
   */
  public static final class SummaryViewHolder
    extends RecyclerView.ViewHolder
  {
    private Context context;
    
    public SummaryViewHolder(View paramView)
    {
      super(paramView);
      Context localContext = paramView.getContext();
      this.context = localContext;
    }
    
    public final Context getContext()
    {
      return this.context;
    }
  }
}
