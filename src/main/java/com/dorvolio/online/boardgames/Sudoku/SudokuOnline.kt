/*
 * Runs a two-player online Sudoku match. onCreate builds a drawn 9x9 grid with a clickable overlay
 * on top, loads the puzzle (the host from getSudokuBoard, the guest from the opponent's
 * extraData), and registers getReplayHandler for incoming moves. A local click and a received move
 * both go through makeMove. makeMove writes the digit, checks it against currentState, records a
 * TurnRecord, and 550 ms later redraws the board and calls checkGameState. timerRunning gates
 * input: it is cleared while a move resolves and set again only when it is the local player's
 * turn.
 */
package com.dorvolio.online.boardgames.Sudoku

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvolio.online.boardgames.ActivityGame
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online.boardgames.Helpclasses.BottomField
import com.dorvolio.online.boardgames.Helpclasses.Move
import com.dorvolio.online.boardgames.Helpclasses.TopField
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord
import com.dorvolio.online.boardgames.AppUtilsKt.setRoundedBackground
import com.dorvolio.online3d.classic.R

class SudokuOnline : ActivityGame() {
    /**
     * The cell played most recently; its background is cleared when the next move is made.
     */
    private var selectedCell: SudokuCellView? = null
    /**
     * Digit chosen in the choice strip, 1 to 9. It starts at 1 to match the choice index 0
     * activated at setup.
     */
    var selectedValue: Int = 1
    var isLastMoveCorrect: Boolean = true //shared with the opponent after each move
    lateinit var currentState: SudokuBoard

    /**
     * Creates the SudokuBoard, so it must run before loadState or any other read of currentState.
     * Both grids use the same rows, paddings and margins, so overlay cell (row, col) lies over
     * drawn cell (row, col).
     */
    private fun setupViews() {
        currentState = SudokuBoard()
        val choiceViewer = findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice)
        choiceViewer.visibility = View.VISIBLE
        fillNumberChoices()
        val chatWindow = TextView(this)
        txtChatWindow = chatWindow
        findViewById<TopField>(ViewIds.topfield).setColorLabelHighlight(true)
        findViewById<BottomField>(ViewIds.bottomfield).setButtonActions(
            createQuitAction(), null, null,
            { openSettingsDialog(showLast = true).invoke() }, null, null,
            createChatAction(), null, null
        )
        val linearLayout = findViewById<LinearLayout>(ViewIds.ll_background)
        // Drawn grid holding the SudokuCellView views that show digits and highlights.
        linearLayout.createGrid(
            rows = 9,
            columns = 9,
            cellColor = cellBackground,
            paddings = 3,
            margins = 1,
            background = R.color.black, isImage = false
        )
        val overlayLayout = findViewById<LinearLayout>(ViewIds.ll_rows) // Layer that receives the cell clicks
        overlayLayout.createGrid(
            rows = 9,
            columns = 9,
            onClick = cellClickHandler,
            paddings = 3,
            margins = 1, isImage = false
        )
    }

    /**
     * Every cell gets the same drawable, whatever its row and column.
     */
    val cellBackground: (Int, Int) -> Int
        get() = { _, _ ->
            R.drawable.background_cell_sudoku
        }
    val cellClickHandler: (Int, Int) -> Unit
        get() = { row, col ->
            if (timerRunning && !gameEnded) {
                makeMove(row, col, selectedValue)
                // isLastMoveCorrect has just been set by makeMove, so the flag describes this
                // move. For example, a correct 5 at (0, 3) sends [0, 3, 5, 1].
                sendTurnUpdate(arrayListOf(row, col, selectedValue, if (isLastMoveCorrect) 1 else 0))
            }
        }

    /**
     * Adds nine equally weighted digit views. Tapping one stores the digit, highlights every cell
     * holding it, and marks choice index i - 1 as active.
     */
    private fun fillNumberChoices() {
        for (i in 1..9) {
            val textView = TextView(this).apply {
                setTypeface(Typeface.DEFAULT_BOLD)
                gravity = Gravity.CENTER
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                setTextColor(ContextCompat.getColor(context, R.color.darkBlack))
                textSize = 22f
                text = i.toString()
                setOnClickListener { v: View? ->
                    // Handle button click
                    selectedValue = i
                    highlightNumber(i)
                    this@SudokuOnline.findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(i - 1)
                }
                layoutParams =
                    LinearLayout.LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.my_value), ViewGroup.LayoutParams.MATCH_PARENT, 1f
                    )
            }
            findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).getContainerView()
                .addView(textView)
        }
        findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(0)
    }

    private fun startGame() {
        setupOpponentInfo(opponentGame)
    }

    /**
     * timerRunning is cleared first so no second move can start during the delayed redraw. The
     * played cell is locked so it cannot be chosen again.
     */
    private fun makeMove(row: Int, col: Int, value: Int) {
        timerRunning = false
        isFirstPlayerSide = !isFirstPlayerSide
        findViewById<TopField>(ViewIds.topfield).startClock(!currentState.isPlayer1Turn(), 50000)
        (getSudokuCell(row, col)).apply {
            isFocusable = false
            isClickable = false
        }
        getCells(row, col).setDigit(value.toString(), false)
        // The same result drives the sound, the points display, the green or red flash and the
        // flag sent to the opponent.
        val isCorrectMove = currentState.makeMove(row, col, getTurn(), value, true, false)
        playFeedback(isCorrectMove)
        findViewById<TopField>(ViewIds.topfield).showPointsChange(getTurn(), value, isCorrectMove)
        isLastMoveCorrect = isCorrectMove
        selectedCell?.background = null
        selectedCell = getSudokuCell(row, col)
        getSudokuCell(row, col).setBackgroundColor(getResultColor(isCorrectMove))
        // Appends the grid from getGridCopy with a Move whose start and end are both (row, col).
        savedGames.add(
            TurnRecord(
                currentState.getGridCopy(), Move(row, col, row, col, isCorrectMove), null
            )
        )

        Handler().postDelayed({
            // Redraws every cell from currentState.grid, so the digit written above is replaced by
            // whatever the board holds, and the flash is then cleared.
            loadState(currentState)
            getSudokuCell(row, col).setBackgroundColor(ContextCompat.getColor(this@SudokuOnline, R.color.transparent))
            // Refreshes the highlight only when the played digit is the one currently selected.
            if (selectedValue == value) {
                highlightNumber(value)
            }
            if (isShowLastMove()) {
                setRoundedBackground(getSudokuCell(row, col), 4, R.color.orange, 0, null)
            }
            // Runs last, once the view reflects the move.
            checkGameState()

        }, 550)
    }

    /**
     * Cells with a stored digit are locked and cells holding 0 are shown blank and clickable. The
     * score counters are then refreshed.
     */
    private fun loadState(board: SudokuBoard) {
        currentState = board
        for (row in 0 until 9) {
            for (col in 0 until 9) {
                val cellValue: Int = board.grid[row][col]
                if (cellValue != 0) {
                    getCells(row, col).setDigit(cellValue.toString(), false)
                    getSudokuCell(row, col).apply {
                        isClickable = false
                        isFocusable = false
                    }
                } else {
                    getCells(row, col).setDigit("", false)
                    getSudokuCell(row, col).apply {
                        isClickable = true
                        isFocusable = true
                    }
                }
            }
        }
        findViewById<TopField>(ViewIds.topfield)
            .setCounts(currentState.score1.toString(), currentState.score2.toString())
    }

    override fun onBackPressed() {
        createQuitAction().invoke()
    }

    /**
     * A non-null outcome ends the game and keeps input off. Otherwise input resumes only if it is
     * now the local player's turn.
     */
    private fun checkGameState() {
        val outcome = currentState.outcome
        if (outcome != null) {
            timerRunning = false
            gameEnded(outcome)
        } else {
            timerRunning = isLocalTurn()
        }
    }

    private fun getTurn(): Int {
        return currentState.currentPlayer
    }

    /**
     * A malformed message, or one whose correctness flag disagrees with the local isValidMove
     * result, is handled as the opponent quitting. For example, [2, 4, 7, 1] when isValidMove(2,
     * 4, 7) is false leads to handleOpponentQuit. Messages that arrive after the game ends are
     * dropped.
     */
    val getReplayHandler: (ArrayList<Long>) -> Unit
        get() = { arrayList ->

            if (!gameEnded && !isWellFormedMove(arrayList)) {
                handleOpponentQuit()
            } else if (!gameEnded) {
                var isCorrectMove =
                    currentState.isValidMove(arrayList[0].toInt(), arrayList[1].toInt(), arrayList[2].toInt())
                if (isCorrectMove && arrayList[3].toInt() == 0 || (!isCorrectMove && arrayList[3].toInt() == 1)) {
                    handleOpponentQuit()
                } else {

                    makeMove(arrayList[0].toInt(), arrayList[1].toInt(), arrayList[2].toInt())
                }
            }
        }

    /**
     * Rows and columns must be 0 to 8 and the digit 1 to 9. Any elements after the fourth are
     * ignored.
     */
    private fun isWellFormedMove(move: ArrayList<Long>): Boolean {
        return move.size >= 4 &&
                move[0] in 0L..8L &&
                move[1] in 0L..8L &&
                move[2] in 1L..9L
    }

    /**
     * Reads the drawn grid: the row's LinearLayout first, then its child at col.
     */
    private fun getCells(row: Int, col: Int): SudokuCellView {
        return (findViewById<LinearLayout>(ViewIds.ll_background).getChildAt(row) as LinearLayout)
            .getChildAt(col) as SudokuCellView
    }

    private fun getResultColor(result: Boolean): Int {
        return if (result) {
            ContextCompat.getColor(this@SudokuOnline, R.color.greenOpacity)
        } else {
            ContextCompat.getColor(this@SudokuOnline, R.color.redOpacity)
        }
    }

    private fun playFeedback(result: Boolean) {
        playSound(if (result) "correct" else "incorrect")
    }

    /**
     * Compares against currentState.grid, so a digit is highlighted only where the board stores
     * it.
     */
    fun highlightNumber(value: Int) {
        val normalDrawable = ContextCompat.getDrawable(this@SudokuOnline, R.drawable.background_cell_sudoku)
        val highlightDrawable = ContextCompat.getDrawable(this@SudokuOnline, R.drawable.background_sudoku_lightblue)
        for (row in 0 until 9) {
            for (col in 0 until 9) {
                if (currentState.grid[row][col] == value) {
                    getCells(row, col).background = highlightDrawable
                } else {
                    getCells(row, col).background = normalDrawable
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup runs only when finishIfRestored returns true.
        if (finishIfRestored(savedInstanceState)) {

            setupViews()
            loadState(currentState)
            timerRunning = false
            startGame()
            findViewById<TopField>(ViewIds.topfield).startClock(true, 50000)
            if (!isPlayer2Role()) {
                // The host loads the board from getSudokuBoard and runs generateSudokuBoardSave in
                // the background.
                currentState.loadBoardString(getSudokuBoard())
                runAsync { generateSudokuBoardSave() }
                startAsHost()
            } else {
                // The second player takes the board from the opponent's extraData and keeps the
                // empty board when it is null.
                opponentGame.extraData?.let { currentState.loadBoardString(it) }
                joinAsSecondPlayer()
            }
            // Redraws after loading so the puzzle's given digits appear and are locked.
            loadState(currentState)
            // Highlights 1 to match the default selectedValue.
            highlightNumber(1)
            handleChatChildListener(getReplayHandler)

        }
    }
}
