/*
 * Runs a two-player Sudoku game in which players take turns filling cells with the digit picked
 * from a 1–9 choice row. initBoard builds the choice row, a background grid of digit views and a
 * grid of tappable cells, then loads a puzzle into a SudokuBoard. A tap goes through
 * createCellClickHandler to placeNumber, which records the move on the board and shows green or
 * red feedback. After 550 ms it redraws everything from the board state, checks for an outcome and
 * updates the turn display. The inherited timerRunning flag gates input: it is cleared while a
 * move is shown and set again only when no outcome exists.
 */
package com.dorvolio.online.boardgames.Sudoku

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvolio.online.boardgames.ActivityGame
import com.dorvolio.online.boardgames.Helpclasses.BottomField
import com.dorvolio.online.boardgames.Helpclasses.TopField
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online.boardgames.AppUtilsKt.setRoundedBackground
import com.dorvolio.online3d.classic.R

class SudokuMultiplayer : ActivityGame() {
    // Selection state
    private var selectedCell: FrameLayout? = null
    /**
     * Digit placed on the next tap, set from the choice row; starting at 1 matches
     * setIndexActive(0) and highlightNumber(1) during setup.
     */
    var selectedNumber = 1

    // Game state
    lateinit var currentState: SudokuBoard
    //Helperfun
    val currentPlayer: Int get() = if(currentState.isPlayer1Turn()) 1 else 2

    // Initialization
    private fun initBoard() {
        // Must be assigned first, because currentPlayer, applyState and highlightNumber all read
        // currentState.
        currentState = SudokuBoard()

        findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).apply {
            visibility = View.VISIBLE
            populateNumberChoices()
        }

        findViewById<TopField>(ViewIds.topfield).setColorLabelHighlight(true)
        // The fourth action calls the function returned by openSettingsDialog, hence the trailing
        // ().
        findViewById<BottomField>(ViewIds.bottomfield).setButtonActions(
            createPlayerSideAction(), null, null,
            { openSettingsDialog(sound = true, showLast = true)() }, null, null, null, null, null
        )

        // Draw grid background
        findViewById<LinearLayout>(ViewIds.ll_background).createGrid(
            rows = 9, columns = 9,
            cellColor = backgroundSelector,
            margins = 1, paddings = 3,
            background = R.color.black,
            isImage = false
        )

        // Draw tappable cells
        findViewById<LinearLayout>(ViewIds.ll_rows).createGrid(
            rows = 9, columns = 9,
            onClick = createCellClickHandler(),
            margins = 1, paddings = 3,
            isImage = false
        )

        // Load puzzle
        currentState.loadBoard(createSudokuMatrix(getDifficulty()))
        // Drawing the loaded puzzle before highlightNumber(1) lets the highlight see the given
        // digits.
        applyState(currentState)
        highlightNumber(1)
    }

    // Number choice row (1-9)
    private fun populateNumberChoices() {
        for (n in 1..9) {
            val tv = TextView(this).apply {
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.darkBlack))
                setTextSize(28f)
                text = n.toString()
                setOnClickListener {
                    selectedNumber = n
                    highlightNumber(n)
                    // Choice indices start at 0, so digit n maps to n - 1; tapping 7 activates
                    // index 6.
                    this@SudokuMultiplayer.findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(n - 1)
                }
                layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.my_value), LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            }

            findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).getContainerView().addView(tv)
        }
        // Index 0 is digit 1, matching the initial selectedNumber.
        findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(0)
    }
    private fun placeNumber(row: Int, col: Int, num: Int) {
        // The timer stays paused through the 550 ms feedback window; checkOutcome either restarts
        // it or ends the game.
        timerRunning = false
        // Set Main Value
        cellAt(row, col).setDigit(if (num == 0) "" else num.toString(), false)
        // Set data values
        val gameSuccess = currentState.makeMove(row,col, currentPlayer, num, true, false)
        // Visual Change
        selectedCell?.background = null
        // The previous move's marker is cleared before the new cell is tracked, so only the latest
        // move keeps one.
        selectedCell = getSudokuCell(row, col)
        playFeedback(gameSuccess)
        findViewById<TopField>(ViewIds.topfield).showPointsChange(currentPlayer, num, gameSuccess)
        val sudokuCellView = getSudokuCell(row,col)
        // Green on success, red otherwise; the colour stays until the delayed block replaces it.
        sudokuCellView.setBackgroundColor(resultColor(gameSuccess))

        // Refresh the board after the feedback delay
        Handler().postDelayed({
            // Redraws every cell from the board, so the tapped cell ends up showing what the board
            // holds after makeMove, not the digit written directly into it.
            applyState(currentState)
            checkOutcome()
            findViewById<TopField>(ViewIds.topfield).setTurn(currentState.isPlayer1Turn())
            // With show-last enabled the moved cell keeps an orange rounded marker; otherwise the
            // feedback colour is removed.
            if (isShowLastMove()) {
                setRoundedBackground(sudokuCellView, 5, R.color.orange, 0, null)
            } else {
                sudokuCellView.background = null
            }
            highlightNumber(num)
        }, 550L)
    }

    // Board state after move and after user gets result
    private fun applyState(state: SudokuBoard) {
        currentState = state
        // A value of 4 at (2,5) shows "4" and disables that tappable cell; a 0 shows blank and
        // re-enables it, so filled cells cannot be tapped again.
        for (r in 0 until 9) {
            for (c in 0 until 9) {
                val v = state.grid[r][c]
                if (v != 0) {
                    cellAt(r, c).setDigit(v.toString(), true)
                    getSudokuCell(r, c).isClickable = false
                    getSudokuCell(r, c).isFocusable = false
                } else {
                    cellAt(r, c).setDigit("", false)
                    getSudokuCell(r, c).isClickable = true
                    getSudokuCell(r, c).isFocusable = true
                }
            }
        }
        // The scoreboard is refreshed from the board on every redraw, not only when a move
        // succeeds.
        findViewById<TopField>(ViewIds.topfield).setCounts(currentState.score1.toString(), currentState.score2.toString())
    }


    // Cell view at the given position
    private fun cellAt(row: Int, col: Int): SudokuCellView {
        // Digits are read from the ll_background grid, not the tappable ll_rows grid; row picks
        // the row layout and col its child, both 0..8.
        val rowView = findViewById<LinearLayout>(com.dorvolio.online.boardgames.ViewIds.ll_background).getChildAt(row)
        return (rowView as LinearLayout).getChildAt(col) as SudokuCellView

    }

    // Return Correcgt Colour
    private fun resultColor(success: Boolean): Int {
        return ContextCompat.getColor(this,if (success) R.color.greenOpacity else R.color.redOpacity)
    }

    // Plays Audio
    private fun playFeedback(success: Boolean) {
        playSound(if (success) "correct" else "incorrect")
    }


    // Ends the game when there is an outcome, otherwise keeps the timer running
    fun checkOutcome(){
        // A null outcome means play continues, so input is re-enabled.
        val outcome = currentState.getOutcome()
        if(outcome != null){
            timerRunning = false
            endGameWithWinner(outcome)
        }else {
            timerRunning = true
        }
    }

    // Set up click listener for matrix
    fun createCellClickHandler(): (Int, Int) -> Unit = { row, col ->
        if(timerRunning && !gameEnded){
            // Taps do nothing unless input is allowed (timerRunning) and the game isn't over.
            placeNumber(row, col, selectedNumber)
        }
    }

    // applies correct highlights for matrix
    fun highlightNumber(num: Int) {
        val backgroundId = ContextCompat.getDrawable(this, R.drawable.background_cell_sudoku)
        val highlightBackgroundId =
            ContextCompat.getDrawable(this, R.drawable.background_sudoku_lightblue)
        for (r in 0 until 9) {
            for (c in 0 until 9) {
                // highlightNumber(5) gives every cell holding 5 the light-blue drawable and resets
                // all the others to the default cell drawable.
                if (currentState.grid[r][c] == num) cellAt(
                    r,
                    c
                ).background = highlightBackgroundId else cellAt(r, c).background = backgroundId
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Board setup and the delayed start sound happen only when finishIfRestored returns true.
        if (finishIfRestored(savedInstanceState)) {
            Handler().postDelayed({
                    playSound("start")
            }, 400)
            initBoard()
        }
    }

    /**
     * Every cell gets the same light-blue drawable regardless of its row and column.
     */
    val backgroundSelector: (Int, Int) -> Int get() = { _, _ -> R.drawable.background_sudoku_lightblue }


}
