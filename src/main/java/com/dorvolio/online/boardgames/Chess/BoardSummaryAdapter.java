/*
 * Draws a saved game as a scrolling list in which each turn record becomes one item showing the
 * board after that turn. onBindViewHolder picks a drawing method from the game id string and fills
 * one or two LinearLayout layers of the item with rows of cell views. Each cell takes its
 * background from a (row, column) to drawable function and its image from a per-game mapping of
 * board codes to drawables. Connect4 and Chess also draw a second layer without pieces: Connect4 a
 * fixed foreground, Chess the last-move or check highlight. Chess and Checkers boards are turned
 * 180 degrees once the game is finished.
 */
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

public final class BoardSummaryAdapter
  extends RecyclerView.Adapter<BoardSummaryAdapter.SummaryViewHolder>
{
  /**
   * Game being summarized. Its turn list is read again on every count and bind, so the item count
   * and each item's board follow that list.
   */
  private final SavedGame game;
  
  public BoardSummaryAdapter(SavedGame game)
  {
    this.game = game;
  }
  
  // Applies default arguments to drawConnect4Board as selected by the bit mask.
  public static void drawConnect4Board$default(BoardSummaryAdapter adapter, LinearLayout layout, int rows, int columns, Function2<? super Integer, ? super Integer, Integer> cellBackground, TurnRecord turn, int mask, Object marker)
  {
    // Bit 4 drops the background function and bit 8 drops the turn. Other bits and the marker are
    // ignored, so mask 8 with a background draws bare cells that carry only that background.
    adapter.drawConnect4Board(layout, rows, columns, (mask & 4) != 0 ? null : cellBackground, (mask & 8) != 0 ? null : turn);
  }
  
  // Applies default arguments to drawChessBoard as selected by the bit mask.
  public static void drawChessBoard$default(BoardSummaryAdapter adapter, LinearLayout layout, Function2<? super Integer, ? super Integer, Integer> cellBackground, boolean flipped, TurnRecord turn, int mask, Object marker)
  {
    // Bit 1 drops the background, bit 2 forces flipped to false and bit 4 drops the turn. With
    // mask 4, as in onBindViewHolder, the highlighter and the flip are kept but no pieces are
    // drawn.
    adapter.drawChessBoard(layout, (mask & 1) != 0 ? null : cellBackground, (mask & 2) != 0 ? false : flipped, (mask & 4) != 0 ? null : turn);
  }
  
  /**
   * Codes 1 and 2 are the two players. Any other value, 0 included, gives the transparent color,
   * so the cell shows no mark.
   */
  private final int getTicTacToePlayerIcon(int value)
  {
    if (value != 1)
    {
      if (value != 2) {
        return R.color.transparent;
      }
      return R.drawable.ic_player2_tictactoe;
    }
    return R.drawable.ic_player1_tictactoe;
  }
  
  /**
   * True exactly when row and column differ in parity, that is when row + col is odd: (0,1) and
   * (1,0) are dark, (0,0) and (1,1) are not.
   */
  public final boolean isDarkSquare(int row, int col)
  {
    boolean oddColumn = col % 2 != 0;
    boolean dark = true;
    if (!oddColumn) {
      return row % 2 != 0;
    }
    if (row % 2 != 0) {
      dark = false;
    }
    return dark;
  }
  
  @Override
  public int getItemCount()
  {
    // One item per recorded turn, so position n shows the board stored in turn n.
    return this.game.getTurns().size();
  }
  
  // Extra gap below the rows that close a 3x3 sudoku block.
  public final int getGridGapBottom(int row, int col)
  {
    // Row 2 or 5 gives 4 and any other row gives 0. The column is not read.
    if (row != 2)
    {
      if (row != 5) {
        return 0;
      }
      return 4;
    }
    return 4;
  }
  
  // Extra gap right of the columns that close a 3x3 sudoku block.
  public final int getGridGapRight(int row, int col)
  {
    // Column 2 or 5 gives 4 and any other column gives 0. drawSudokuBoard asks only for columns 2
    // and 5, so it always gets 4 here.
    if (col != 2)
    {
      if (col != 5) {
        return 0;
      }
      return 4;
    }
    return 4;
  }
  
  /**
   * Builds a new function bound to the given turn. The Chess overlay creates one per bind, so each
   * item highlights its own turn.
   */
  public final Function2<Integer, Integer, Integer> createHighlighter(final TurnRecord turn)
  {
    // Marks the checked king, or else the squares of the last move.
    final class LastMoveHighlighter
      extends Lambda<Integer>
      implements Function2<Integer, Integer, Integer>
    {
      LastMoveHighlighter()
      {
        // Arity two, matching Function2.
        super(2);
      }
      
      public final int highlightResource(int row, int col)
      {
        // A non-null position is compared as (first = row, second = column). When it is set, the
        // squares of the move are not highlighted at all.
        Pair<Integer, Integer> kingPosition = turn.getPosition();
        int resource = R.drawable.background_cell_checkers_transparent;
        if (kingPosition != null)
        {
          if (kingPosition.getFirst() == row && kingPosition.getSecond() == col) {
            resource = R.drawable.king_checked;
          }
        }
        else
        {
          // Y is compared with the row and X with the column. Either end of the move gets the
          // last-move drawable, and with no move every cell keeps the default.
          Move move = turn.getMove();
          if (move == null || move.getFromY() != row || move.getFromX() != col)
          {
            if (move == null || move.getToY() != row || move.getToX() != col) {
              return resource;
            }
          }
          resource = R.drawable.background_last_move;
        }
        return resource;
      }
      
      @Override
      public Integer invoke(Integer row, Integer col)
      {
        // The boxed arguments are unboxed here, so a null row or column throws.
        return highlightResource(row, col);
      }
    }
    return new LastMoveHighlighter();
  }
  
  /**
   * Draws the given rows and columns, reading the board as [row][column]. The board must
   * be at least that large.
   */
  public final void drawConnect4Board(LinearLayout layout, int rows, int columns, Function2<? super Integer, ? super Integer, Integer> cellBackground, TurnRecord turn)
  {
    // Each outer pass appends one horizontal row to layout and never clears it. This is why
    // onBindViewHolder empties both layers before drawing.
    for (int i = 0; i < rows; i++)
    {
      LinearLayout rowLayout = new LinearLayout(layout.getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setWeightSum(columns);
      for (int j = 0; j < columns; j++)
      {
        ImageView cell = new ImageView(layout.getContext());
        // Height match-parent and is overwritten below. Weight 1 against the row's weight
        // sum lets the columns share the width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Each cell is a seventh of 320dp tall: at density 2.625 that is 840 / 7 = 120px.
        params.height = dpToPixels(320, layout.getContext()) / 7;
        cell.setLayoutParams(params);
        if (cellBackground != null) {
          // The function receives (row, column) and returns a drawable resource id.
          cell.setBackground(ContextCompat.getDrawable(cell.getContext(), cellBackground.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (turn != null) {
          // With a null turn, the cells keep only their background. The Connect4 overlay is drawn
          // this way.
          cell.setImageResource(getConnect4PlayerIcon(turn.getBoard()[i][j].intValue()));
        }
        rowLayout.addView(cell);
      }
      layout.addView(rowLayout);
    }
  }
  
  /**
   * Fixed 8x8 grid, so the turn's board needs at least 8 rows of 8 entries.
   */
  public final void drawReversiBoard(LinearLayout layout, Function2<? super Integer, ? super Integer, Integer> cellBackground, TurnRecord turn)
  {
    for (int i = 0; i < 8; i++)
    {
      LinearLayout rowLayout = new LinearLayout(layout.getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setWeightSum(8);
      for (int j = 0; j < 8; j++)
      {
        ImageView cell = new ImageView(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // 840px / 8 gives 105px per cell at density 2.625. The 3px padding insets the piece inside
        // its background.
        params.height = dpToPixels(320, layout.getContext()) / 8;
        cell.setPadding(3, 3, 3, 3);
        cell.setLayoutParams(params);
        if (cellBackground != null) {
          cell.setBackground(ContextCompat.getDrawable(cell.getContext(), cellBackground.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (turn != null) {
          cell.setImageResource(getReversiPieceIcon(turn.getBoard()[i][j].intValue()));
        }
        rowLayout.addView(cell);
      }
      layout.addView(rowLayout);
    }
  }
  
  /**
   * Same 8x8 grid as drawReversiBoard, with checkers images and an optional flip.
   */
  public final void drawCheckersBoard(LinearLayout layout, Function2<? super Integer, ? super Integer, Integer> cellBackground, boolean flipped, TurnRecord turn)
  {
    for (int i = 0; i < 8; i++)
    {
      LinearLayout rowLayout = new LinearLayout(layout.getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setWeightSum(8);
      for (int j = 0; j < 8; j++)
      {
        ImageView cell = new ImageView(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.height = dpToPixels(320, layout.getContext()) / 8;
        cell.setPadding(3, 3, 3, 3);
        cell.setLayoutParams(params);
        if (cellBackground != null) {
          cell.setBackground(ContextCompat.getDrawable(cell.getContext(), cellBackground.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (turn != null) {
          cell.setImageResource(getCheckersPieceIcon(turn.getBoard()[i][j].intValue()));
        }
        if (flipped) {
          // Each cell is rotated back here. Once the whole layout is rotated below, the piece
          // images stay upright while their positions are mirrored.
          cell.setRotation(180.0F);
        }
        rowLayout.addView(cell);
      }
      layout.addView(rowLayout);
    }
    if (flipped) {
      // Rotating the whole board puts row 0 at the bottom and column 0 at the right.
      layout.setRotation(180.0F);
    }
  }
  
  @Override
  public void onBindViewHolder(BoardSummaryAdapter.SummaryViewHolder holder, int position)
  {
    TextView turnLabel = holder.itemView.findViewById(ViewIds.txt_summary_turn);
    // Positions start at zero, so the first turn reads Move #1.
    turnLabel.setText("Move #" + (position + 1));
    ((LinearLayout)holder.itemView.findViewById(ViewIds.ll_summary_bg)).removeAllViews();
    ((LinearLayout)holder.itemView.findViewById(ViewIds.ll_summary_fg)).removeAllViews();
    // Both layers were emptied above because holders are reused and every draw method only appends
    // rows. Without that step a reused item would stack a new board under the old one.
    LinearLayout layer;
    // An unknown game id draws nothing, so both layers stay empty below the label.
    switch (this.game.getGameId())
    {
    case "Tictactoe": 
      layer = holder.itemView.findViewById(ViewIds.ll_summary_bg);
      // Clearing the background removes the wood set by the Chess or Checkers branch when this
      // holder last showed one of those games.
      layer.setBackground(null);
      drawTicTacToeBoard(layer, getTicTacToeBackground(), this.game.getTurns().get(position));
      break;
    case "Sudoku": 
      layer = holder.itemView.findViewById(ViewIds.ll_summary_bg);
      layer.setBackground(null);
      drawSudokuBoard(layer, getSudokuBackground(), this.game.getTurns().get(position));
      break;
    case "Reversi": 
      layer = holder.itemView.findViewById(ViewIds.ll_summary_bg);
      layer.setBackground(null);
      drawReversiBoard(layer, getReversiBackground(), this.game.getTurns().get(position));
      break;
    case "Connect4": 
      layer = holder.itemView.findViewById(ViewIds.ll_summary_bg);
      layer.setBackground(null);
      // Six rows of seven columns. The turn's board must be at least that size.
      drawConnect4Board(layer, 6, 7, getConnect4Background(), this.game.getTurns().get(position));
      layer = holder.itemView.findViewById(ViewIds.ll_summary_fg);
      // Overlay with the same 6x7 grid. Mask 8 drops the turn, which is null already, so its cells
      // carry only the foreground drawable.
      drawConnect4Board$default(this, layer, 6, 7, getConnect4Foreground(), null, 8, null);
      break;
    case "Chess": 
      layer = holder.itemView.findViewById(ViewIds.ll_summary_bg);
      layer.setBackground(ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_wood));
      // isFinished() is passed as flipped, so a finished game is drawn rotated.
      drawChessBoard(layer, getCheckersBackground(), this.game.isFinished(), this.game.getTurns().get(position));
      layer = holder.itemView.findViewById(ViewIds.ll_summary_fg);
      // Overlay with the same grid and flip as the base layer. The highlighter supplies the
      // backgrounds, and mask 4 leaves out the pieces.
      drawChessBoard$default(this, layer, createHighlighter(this.game.getTurns().get(position)), this.game.isFinished(), null, 4, null);
      break;
    case "Checkers": 
      layer = holder.itemView.findViewById(ViewIds.ll_summary_bg);
      layer.setBackground(ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_wood));
      // Checkers uses only the base layer, so the overlay stays empty after the clearing above.
      drawCheckersBoard(layer, getCheckersBackground(), this.game.isFinished(), this.game.getTurns().get(position));
      break;
    default: 
      break;
    }
  }
  
  @Override
  public BoardSummaryAdapter.SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because RecyclerView adds the item view itself.
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary, parent, false);
    return new BoardSummaryAdapter.SummaryViewHolder(itemView);
  }
  
  public final void drawSudokuBoard(LinearLayout layout, Function2<? super Integer, ? super Integer, Integer> cellBackground, TurnRecord turn)
  {
    // The black shows through the margins left between cells and forms the grid lines.
    layout.setBackgroundColor(ContextCompat.getColor(layout.getContext(), R.color.black));
    for (int i = 0; i < 9; i++)
    {
      LinearLayout rowLayout = new LinearLayout(layout.getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setWeightSum(9);
      for (int j = 0; j < 9; j++)
      {
        SudokuCellView cell = new SudokuCellView(layout.getContext(), null, 0, 6, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Only columns 2 and 5 get margins, so the 1px borders and the block gaps appear only on
        // those cells. For example, cell (2,2) gets left 1, top 1, right 5 and bottom 5, while
        // cell (2,0) gets none.
        if (j == 2 || j == 5) {
          params.setMargins(1, 1, getGridGapRight(i, j) + 1, getGridGapBottom(i, j) + 1);
        }
        // At density 2.625, 840 / 9 is 93 in integer division, and subtracting 2 gives 91px.
        params.height = dpToPixels(320, layout.getContext()) / 9 - 2;
        cell.setPadding(3, 3, 3, 3);
        cell.setLayoutParams(params);
        if (cellBackground != null) {
          cell.setBackground(ContextCompat.getDrawable(cell.getContext(), cellBackground.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (turn != null)
        {
          int value = turn.getBoard()[i][j];
          // 0 marks an empty cell, which shows no digit.
          if (value != 0) {
            SudokuCellView.setDigit$default(cell, String.valueOf(value), false, 2, null);
          }
          Move move = turn.getMove();
          // Outline the last played cell, colored by whether the move was valid.
          if (move != null && i == move.getFromY() && j == move.getFromX()) {
            AppUtilsKt.setRoundedBackground$default(cell, 6, R.color.orange, 0, Integer.valueOf(turn.getMove().isValid() ? R.color.green : R.color.red), 4, null);
          }
        }
        rowLayout.addView(cell);
      }
      layout.addView(rowLayout);
    }
  }
  
  /**
   * Same layout and flip handling as drawCheckersBoard, with chess images. A Chess item calls it
   * twice: once with pieces and once as an overlay without pieces.
   */
  public final void drawChessBoard(LinearLayout layout, Function2<? super Integer, ? super Integer, Integer> cellBackground, boolean flipped, TurnRecord turn)
  {
    for (int i = 0; i < 8; i++)
    {
      LinearLayout rowLayout = new LinearLayout(layout.getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setWeightSum(8);
      for (int j = 0; j < 8; j++)
      {
        ImageView cell = new ImageView(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.height = dpToPixels(320, layout.getContext()) / 8;
        cell.setPadding(3, 3, 3, 3);
        cell.setLayoutParams(params);
        if (cellBackground != null) {
          cell.setBackground(ContextCompat.getDrawable(cell.getContext(), cellBackground.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (turn != null) {
          cell.setImageResource(getChessPieceIcon(turn.getBoard()[i][j].intValue()));
        }
        if (flipped) {
          cell.setRotation(180.0F);
        }
        rowLayout.addView(cell);
      }
      layout.addView(rowLayout);
    }
    if (flipped) {
      layout.setRotation(180.0F);
    }
  }
  
  /**
   * Codes 1 and 2 are the plain discs and 11 and 22 the kings of the same two sides. Any other
   * code, 0 included, gives the transparent color.
   */
  public final int getCheckersPieceIcon(int value)
  {
    if (value != 1)
    {
      if (value != 2)
      {
        if (value != 11)
        {
          if (value != 22) {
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
   * 12x12 grid, so the turn's board needs at least 12 rows of 12 entries. At density 2.625 each
   * cell is 840 / 12 = 70px tall.
   */
  public final void drawTicTacToeBoard(LinearLayout layout, Function2<? super Integer, ? super Integer, Integer> cellBackground, TurnRecord turn)
  {
    for (int i = 0; i < 12; i++)
    {
      LinearLayout rowLayout = new LinearLayout(layout.getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setWeightSum(12);
      for (int j = 0; j < 12; j++)
      {
        ImageView cell = new ImageView(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.height = dpToPixels(320, layout.getContext()) / 12;
        cell.setPadding(3, 3, 3, 3);
        cell.setLayoutParams(params);
        if (cellBackground != null) {
          cell.setBackground(ContextCompat.getDrawable(cell.getContext(), cellBackground.invoke(Integer.valueOf(i), Integer.valueOf(j)).intValue()));
        }
        if (turn != null) {
          cell.setImageResource(getTicTacToePlayerIcon(turn.getBoard()[i][j].intValue()));
        }
        rowLayout.addView(cell);
      }
      layout.addView(rowLayout);
    }
  }
  
  public final int dpToPixels(int dp, Context context)
  {
    // The result is truncated. 320dp at density 2.625 is 840px.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
  
  /**
   * Codes 1 and 2 pick the two player discs. Any other code gives the transparent color.
   */
  public final int getConnect4PlayerIcon(int value)
  {
    if (value != 1)
    {
      if (value != 2) {
        return R.color.transparent;
      }
      return R.drawable.ic_player2_connect4;
    }
    return R.drawable.ic_player1_connect4;
  }
  
  public final Function2<Integer, Integer, Integer> getConnect4Background()
  {
    // One shared instance with no state.
    return Connect4CellBackground.INSTANCE;
  }
  
  /**
   * 1 and 2 are the white and black pawns. Codes 10 to 14 map to white pieces and 20 to 24 to the
   * black pieces in the same order. Any other code gives the transparent color.
   */
  public final int getChessPieceIcon(int value)
  {
    if (value != 1)
    {
      if (value != 2)
      {
        switch (value)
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
  
  public final int getReversiPieceIcon(int value)
  {
    if (value != 1)
    {
      if (value != 2) {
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
  
  /**
   * Returns a new object on every call because, as an inner class, it needs this adapter for
   * isDarkSquare.
   */
  public final Function2<Integer, Integer, Integer> getCheckersBackground()
  {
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
    
    public final int checkerResource(int row, int col)
    {
      // Squares where row + col is odd get the first drawable and all others the white one. For
      // example, (0,0) is white and (0,1) is not.
      if (BoardSummaryAdapter.this.isDarkSquare(row, col)) {
        return R.drawable.background_cell_checkers_transparent;
      }
      return R.drawable.background_cell_checkers_white;
    }
    
    @Override
    public Integer invoke(Integer row, Integer col)
    {
      return checkerResource(row, col);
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
  
  public static final class SummaryViewHolder
    extends RecyclerView.ViewHolder
  {
    /**
     * Context of the item view, captured once when the holder is built and used to load the wood
     * drawable during binding.
     */
    private Context context;
    
    public SummaryViewHolder(View itemView)
    {
      super(itemView);
      this.context = itemView.getContext();
    }
    
    public final Context getContext()
    {
      return this.context;
    }
  }
}
