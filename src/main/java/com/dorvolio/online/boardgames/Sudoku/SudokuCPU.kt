/*
 * Runs a single-player sudoku game on a 9x9 board of cell views. startGame builds the number pad,
 * both grids and the top-bar controls, loads a puzzle into currentState and renders it. Cell taps
 * go through createCellClickHandler to placeValue, which records the move, counts strikes and,
 * after a short delay, re-renders and calls verifyBoard to decide whether the game has ended. The
 * timerRunning flag gates input: placeValue clears it, and verifyBoard or the video-ad listener
 * sets it again. In CLASSIC mode a chronometer keeps the elapsed time across pause and resume, and
 * the other modes show a strike counter instead.
 */
package com.dorvolio.online.boardgames.Sudoku

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.ActivityGame
import com.dorvolio.online.boardgames.Helpclasses.BottomField
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide
import com.dorvolio.online.boardgames.Helpclasses.TopField
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuSolver
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online.boardgames.AppUtilsKt.setRoundedBackground
import com.dorvolio.online3d.classic.R
import java.util.Random

class SudokuCPU : ActivityGame() {
    /**
     * Replaced in startGame and by both render methods, and holds the grid and the final outcome
     * that verifyBoard reads.
     */
    lateinit var currentState: SudokuBoard
    /**
     * The cell that last received a digit; the next placeValue clears its background first.
     */
    private var selectedCell: SudokuCellView? = null
    var notesMode: Boolean = false
    /**
     * Holds base minus now, which is the negated play time: a base of 1000 ms read at 61000 ms
     * stores -60000, and onResume turns that back into a one-minute display.
     */
    private var pausedElapsed = 0L
    private var mistakes = 0
    /**
     * A digit from 1 to 9 picked on the pad, or 0 while the eraser is selected.
     */
    var selectedValue = 1
    /**
     * Strike limit; startGame overwrites it from the difficulty, and a difficulty outside 0 to 2
     * keeps this 5.
     */
    private var maxMistakes = 5
    override fun onPause() {
        super.onPause()
        if (getSudokuMode() == GameMode.CLASSIC) {
            // The chronometer is read before it is stopped, so the stored offset matches the
            // moment of pausing.
            pausedElapsed =
                findViewById<TopField>(ViewIds.topfield).findViewById<Chronometer>(ViewIds.chrono_sudoku_time)!!.base -
                        SystemClock.elapsedRealtime()
            findViewById<TopField>(ViewIds.topfield).findViewById<Chronometer>(ViewIds.chrono_sudoku_time).stop()
        }
    }

    override fun onResume() {
        super.onResume()
        if (getSudokuMode() == GameMode.CLASSIC && !gameEnded) {
            // This reverses the pause arithmetic in onPause, so the time already played carries
            // over. A finished game's clock stays stopped.
            findViewById<TopField>(ViewIds.topfield)?.findViewById<Chronometer>(ViewIds.chrono_sudoku_time)
                ?.base =
                SystemClock.elapsedRealtime() + pausedElapsed
            findViewById<TopField>(ViewIds.topfield)?.findViewById<Chronometer>(ViewIds.chrono_sudoku_time)
                ?.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When finishIfRestored returns false, the board is never built.
        if (!finishIfRestored(savedInstanceState)) return
        // The start sound waits 400 ms, while startGame runs at once.
        Handler().postDelayed({ playSound("start") }, 400)
        startGame()
    }

    private fun startGame() {
        currentState = SudokuBoard()
        ActivityBaseNew.interstitialAds?.loadVideoAd()
        val sudokuChoiceView = findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice)
        sudokuChoiceView.visibility = View.VISIBLE
        buildNumberPad()
        findViewById<TopField>(ViewIds.topfield).setColorLabelHighlight(
            false
        )
        findViewById<TopField>(ViewIds.topfield).findViewById<LinearLayout>(ViewIds.ll_sudoku_hint)
            .visibility = View.VISIBLE
        when (getSudokuMode()) {
            GameMode.CLASSIC -> findViewById<TopField>(ViewIds.topfield).findViewById<Chronometer>(
                ViewIds.chrono_sudoku_time
            ).visibility =
                View.VISIBLE
            else -> findViewById<TopField>(ViewIds.topfield).findViewById<TextView>(
                ViewIds.txt_sudoku_errors
            ).visibility =
                View.VISIBLE
        }
        // Difficulty 0, 1 and 2 allow 5, 3 and 2 strikes.
        when (getDifficulty()) {
            0 -> maxMistakes = 5
            1 -> maxMistakes = 3
            2 -> maxMistakes = 2
        }
        // The counter starts at zero against the limit, for example "Strikes:\n0/3" on difficulty
        // 1.
        findViewById<TopField>(ViewIds.topfield).findViewById<TextView>(
            ViewIds.txt_sudoku_errors
        ).text =
            "Strikes:\n" + "0/$maxMistakes"
        findViewById<TopField>(ViewIds.topfield).setupComputerOpponent()
        val bottomField = findViewById<BottomField>(ViewIds.bottomfield)
        // Actions are positional: the first slot is the player-side action, the fourth opens
        // settings and the sixth toggles notes. openSettingsDialog returns a function, which the
        // trailing parentheses call on each tap.
        bottomField.setButtonActions(
            createPlayerSideAction(), null, null,
            {
                openSettingsDialog(
                    difficulty = true,
                    sudokuMode = true,
                    showLast = true
                )()
            },
            null, { createNotesToggle()() }, null, null, null
        )
        val background = findViewById<LinearLayout>(ViewIds.ll_background)
        // The cells that show digits come from this background grid, and getCell reads them from
        // here, while the grid at ll_rows only carries the click handler.
        background.createGrid(9, 9, null, colorFunction, null, 1, 3, R.color.black, false)
        val pieces = findViewById<LinearLayout>(ViewIds.ll_rows)
        pieces.createGrid(9, 9, createCellClickHandler(), null, null, 1, 3, null, false)
        findViewById<TopField>(ViewIds.topfield).hidePlayer2Content()
        // A tap shows the video ad when one is ready. The listener set below decides what happens
        // once the ad closes.
        findViewById<TopField>(ViewIds.topfield).findViewById<LinearLayout>(ViewIds.ll_sudoku_hint)
            .setOnClickListener {
                if (!gameEnded) {
                    val ad = ActivityBaseNew.interstitialAds ?: return@setOnClickListener
                    if (ad.isAdReady()) {
                        ad.showVideoAd()
                    } else Toast.makeText(
                        this@SudokuCPU,
                        "No hint available",
                        Toast.LENGTH_SHORT
                    ).show()
                }else{
                    Toast.makeText(
                        this@SudokuCPU,
                        "Game is over",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        // The chronometer is reset and started in every mode, although startGame makes it visible
        // only in CLASSIC.
        findViewById<TopField>(ViewIds.topfield).findViewById<Chronometer>(ViewIds.chrono_sudoku_time)
            .base = SystemClock.elapsedRealtime()
        findViewById<TopField>(ViewIds.topfield).findViewById<Chronometer>(ViewIds.chrono_sudoku_time)
            .start()
        // Rendering right after loading marks every given digit as fixed, because renderBoard sets
        // removable from the loaded values.
        currentState.loadBoard(createSudokuMatrix(getDifficulty()))
        renderBoard(currentState)
        // Digit 1 is highlighted to match the pad selection, which buildNumberPad sets to index 0.
        highlightValue(1)
        // A fully watched video places a random valid number as a hint
        ActivityBaseNew.interstitialAds?.setVideoAdListener { success ->
            if (success) {
                // placeRandomNumber goes through placeValue, so the hint counts like a normal
                // move, strikes and end-of-game check included.
                Handler().postDelayed({
                    val x = placeRandomNumber()
                    timerRunning = true
                    highlightValue(x)
                    // Pad indices are digit minus one, so the pad selection follows the placed
                    // digit.
                    findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(x - 1)
                    selectedValue = x
                }, 500)
            } else {
                // Input is turned back on even when the video was not watched to the end.
                timerRunning = true
                Toast.makeText(this,"Video not completed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun buildNumberPad() {
        // Digits 1 to 9 take pad indices 0 to 8.
        for (i in 1..9) {
            val numLayout =
                LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.my_value),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                )
            val tv = TextView(this)
            tv.typeface = Typeface.DEFAULT_BOLD
            tv.gravity = Gravity.CENTER
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.darkBlack))
            tv.textSize = 28f
            tv.text = i.toString()
            tv.setOnClickListener {
                selectedValue = i
                highlightValue(i)
                findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(i - 1)
            }
            tv.layoutParams = numLayout
            findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice)
                .containerView.addView(tv)
        }
        // The eraser is added only in CLASSIC, at pad index 9; in the other modes selectedValue
        // never becomes 0.
        if (getSudokuMode() == GameMode.CLASSIC) {
            val emptyLayout =
                LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.my_value), ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            val emptyImageView = ImageView(this)
            emptyImageView.setImageResource(R.drawable.ic_eraser)
            emptyImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            emptyImageView.setPadding(0, 0, 6, 0)
            emptyImageView.setOnClickListener {
                selectedValue = 0
                // With selectedValue now 0, highlightValue gives the fixed cells the irremovable
                // background, which shows the cells the eraser cannot clear.
                highlightValue(19)
                findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(9)
            }
            emptyImageView.layoutParams = emptyLayout
            findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice)
                .containerView.addView(emptyImageView)
        }
        findViewById<SudokuChoiceView>(ViewIds.view_sudoku_choice).setIndexActive(0)
    }


    private fun createNotesToggle(): () -> Unit {
        return {

            // Notes visibility is applied to all 81 cells each time the mode flips.
            notesMode = !notesMode
            updateCellNotes(notesMode)
        }

    }

    fun updateCellNotes(visible: Boolean) {
        for (row in 0 until 9) {
            for (col in 0 until 9) {
                val cell = getCell(row, col)
                cell.setNoteVisible(visible)
            }
        }
    }


    /**
     * Unlike renderBoardReadOnly, this resets removable for every cell, so it is called only when
     * a puzzle is loaded: cells holding a digit at that moment stay fixed.
     */
    private fun renderBoard(board: SudokuBoard) {
        currentState = board
        for (r in 0 until 9)
            for (c in 0 until 9) {
                val v = board.grid[r][c]
                if (v != 0) {
                    getCell(r, c).setDigit(v.toString(), true)
                    getSudokuCell(r, c).removable = false
                } else {
                    getCell(r, c).setDigit("", false)
                    getSudokuCell(r, c).removable = true
                }
            }
    }

    /**
     * Leaves removable untouched, so digits the player entered remain erasable after each move is
     * re-rendered.
     */
    private fun renderBoardReadOnly(board: SudokuBoard) {
        currentState = board
        for (r in 0 until 9)
            for (c in 0 until 9) {
                val v = board.grid[r][c]
                if (v != 0) {
                    getCell(r, c).setDigit(v.toString(), true)
                } else {
                    getCell(r, c).setDigit("", false)
                }
            }
    }

    /**
     * Assumes the layout createGrid builds: one row container per child of ll_background, each
     * holding nine SudokuCellView children.
     */
    private fun getCell(row: Int, col: Int): SudokuCellView {
        val rowContainer = findViewById<LinearLayout>(ViewIds.ll_background)
            .getChildAt(row) as LinearLayout
        return rowContainer.getChildAt(col) as SudokuCellView
    }

    private fun getResultColor(isCorrect: Boolean): Int {
        return ContextCompat.getColor(
            this,
            if (isCorrect) R.color.greenOpacity else R.color.redOpacity
        )
    }

    private fun playResultSound(isCorrect: Boolean) {
        playSound(if (isCorrect) "correct" else "incorrect")
    }


    /**
     * Input stays blocked from here until verifyBoard runs in the delayed step below.
     */
    private fun placeValue(row: Int, col: Int, value: Int) {
        timerRunning = false
        getCell(row, col).setDigit(if (value == 0) "" else value.toString(), false)
        // A move that makeMove rejects adds one strike and updates the counter text.
        val isCorrect =
            currentState.makeMove(row, col, 1, value, false, getSudokuMode() == GameMode.CLASSIC)
        if (!isCorrect) {
            mistakes++
            findViewById<TopField>(ViewIds.topfield).findViewById<TextView>(
                ViewIds.txt_sudoku_errors
            ).text =
                "Strikes:\n" + "$mistakes/$maxMistakes"
        }
        // Drops the highlight left by the previous placement before a new cell is marked.
        selectedCell?.background = null
        if (value != 0) {
            selectedCell = getSudokuCell(row, col)
            // CLASSIC_HELP gives instant feedback with a sound and a green or red cell, while the
            // other modes only tint the cell light blue.
            if (getSudokuMode() == GameMode.CLASSIC_HELP) {
                playResultSound(isCorrect)
                getSudokuCell(row, col).setBackgroundColor(
                    getResultColor(isCorrect)
                )
            } else
                getCell(row, col)
                    .background =
                    ContextCompat.getDrawable(this, R.drawable.background_sudoku_lightblue)
        }

        // The delay, 250 ms in CLASSIC and 550 ms otherwise, keeps the feedback colour visible
        // before the board is re-rendered and checked.
        Handler().postDelayed({
            renderBoardReadOnly(currentState)
            verifyBoard()
            if (value != 0) {
                // The orange rounded outline marks the last move only when that setting is on;
                // otherwise the cell's background is cleared.
                if (isShowLastMove()) setRoundedBackground(
                    getSudokuCell(row, col), 5,
                    R.color.orange, 0, null
                )
                else
                    getSudokuCell(row, col).background = null
                highlightValue(value)
            }
        }, if (getSudokuMode() == GameMode.CLASSIC) 250 else 550)
    }

    /**
     * Strike mode sets the outcome with PLAYER2 when strikes hit the limit. CLASSIC checks the
     * full board: PLAYER1 when it is solved, PLAYER2 when a digit is wrong.
     * The timer restarts whenever the board is not yet finished.
     */
    fun verifyBoard() {
        if (isBoardFull()) {
            if (getSudokuMode() != GameMode.CLASSIC)
                // Outside CLASSIC, reaching the limit loses, for example 3 strikes out of 3; a
                // full board with fewer strikes wins.
                currentState.setOutcome(if (mistakes != maxMistakes) PlayerSide.PLAYER1 else PlayerSide.PLAYER2)
            else currentState.setOutcome(if (SudokuSolver(currentState.gridCopy).isValid()) PlayerSide.PLAYER1 else PlayerSide.PLAYER2)
            timerRunning = false
            val outcome = currentState.outcome
            // Only a non-null outcome stops the clock and ends the game, and timerRunning stays
            // false after it.
            if (outcome != null) {
                findViewById<TopField>(ViewIds.topfield).findViewById<Chronometer>(ViewIds.chrono_sudoku_time).stop()
                val message = when (getSudokuMode()) {
                    GameMode.CLASSIC -> if (outcome != PlayerSide.PLAYER1) "The board is incorrect!" else "You solved it!"
                    else -> if (mistakes != maxMistakes) "You solved it!" else "You failed $maxMistakes times"
                }
                gameEndedCPU(outcome, message)
            }
        } else {
            timerRunning = true
        }
    }

    /**
     * Draws random cells and digits until an empty cell accepts one; this needs at least one empty
     * cell with a valid digit, otherwise the loop never returns.
     */
    fun placeRandomNumber(): Int {
        while (true) {
            val position = randomCell()
            if (currentState.grid[position.first][position.second] == 0) {
                // nextInt(9) gives 0 to 8, so value falls in 1 to 9.
                val value = Random().nextInt(9 - 1 + 1) + 1
                if (currentState.isValidMove(
                        position.first,
                        position.second,
                        value
                    )
                ) {
                    placeValue(position.first, position.second, value)
                    return value
                }
            }
        }
    }
    /**
     * Gives the same light-blue drawable for every row and column.
     */
    object LightBlueColorFunction : (Int, Int) -> Int {
        override fun invoke(row: Int, col: Int): Int {
            return R.drawable.background_sudoku_lightblue
        }
    }

    val colorFunction: (Int, Int) -> Int
        get() = LightBlueColorFunction

    /**
     * Row and column are drawn separately, each from 0 to 8.
     */
    fun randomCell() = Pair(Random().nextInt(9), Random().nextInt(9))

    fun isBoardFull(): Boolean {
        when (getSudokuMode()) {
            // In CLASSIC_HELP the strike limit counts as full: with a limit of 2, two wrong moves
            // end the game on a half-empty board.
            GameMode.CLASSIC_HELP -> if (!(mistakes == maxMistakes || currentState.countFilled() == 81)) return false
            else -> if (currentState.countFilled() != 81) return false
        }
        return true
    }

    /**
     * Input is ignored while a move is pending or after the game ends. An empty cell takes the
     * selected digit, and a filled cell changes only when the eraser is selected and the cell is
     * removable.
     */
    fun createCellClickHandler(): (Int, Int) -> Unit {
        return { row, col ->
            if (timerRunning) {
                if (!gameEnded) {
                    if (!notesMode) {
                        if (currentState.grid[row][col] == 0) {
                            placeValue(row, col, selectedValue)
                        } else if (selectedValue != 0) {
                        } else if (!getSudokuCell(row, col).removable) {
                        } else {
                            placeValue(row, col, 0)
                        }
                    } else {
                        // In notes mode the selected value is added as a note, whether or not the
                        // cell already holds a digit.
                        setCellValue(row, col, selectedValue)
                    }
                }
            }
        }
    }

    fun setCellValue(row: Int, col: Int, value: Int) {
        getCell(row, col).addNote(value)
    }

    /**
     * Cells holding the value come first, then fixed cells while the eraser is selected, and every
     * other cell gets the plain background.
     */
    fun highlightValue(value: Int) {
        val cellBackground = ContextCompat.getDrawable(this, R.drawable.background_cell_sudoku)
        val lightBlueBackground =
            ContextCompat.getDrawable(this, R.drawable.background_sudoku_lightblue)
        val irremovableBackground = ContextCompat.getDrawable(
            this,
            R.drawable.background_cell_sudoku_irremovable
        )

        for (row in 0 until 9) {
            for (col in 0 until 9) {
                when {
                    currentState.grid[row][col] == value -> {
                        getCell(row, col).background = lightBlueBackground
                    }

                    selectedValue == 0 && !getSudokuCell(row, col).removable -> {
                        getCell(row, col).background = irremovableBackground
                    }

                    else -> {
                        getCell(row, col).background = cellBackground
                    }
                }
            }
        }

    }

}
