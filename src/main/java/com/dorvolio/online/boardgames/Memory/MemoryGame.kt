/*
 * Holds the state of a two-player memory game on a 6 by 5 grid of 30 cards, where each value from
 * 1 to 15 sits on two cells. shuffleBoard fills the board randomly, or loadBoard fills it from an
 * encoded string. Play then goes through flipCard, which alternates between a first and a second
 * pick, scores a match for the given player and passes the turn on a miss. Once every cell is
 * revealed, the winner is computed from the two scores. undoPendingFlips turns the current picks
 * back over, and the class is Serializable so its whole state can be serialized.
 */
package com.dorvolio.online.boardgames.Memory

import com.dorvolio.online.boardgames.Helpclasses.PlayerSide
import com.dorvolio.online3d.classic.R
import java.io.Serializable
import java.util.Collections
import java.util.Random

class MemoryGame : Serializable {
    /**
     * board[row][col] holds a card value; 0 means no card was placed there.
     */
    private val board: Array<Array<Int>> = Array(6) { Array(5) { 0 } }  // 6 rows, 5 cols
    private val revealed: Array<Array<Boolean>> = Array(6) { Array(5) { false } }

    private var score1 = 0
    private var score2 = 0

    /**
     * Stays null until a check finds every card revealed.
     */
    private var winner: PlayerSide? = null

    fun getWinner(): PlayerSide? {
        return winner
    }

    private var player1Turn = true
    private var firstSelection: Pair<Int, Int>? = null
    private var secondSelection: Pair<Int, Int>? = null
    /**
     * True when the next flip is the first of a pair; flipCard toggles it on every call.
     */
    private var isFirstPick = true
    /**
     * Value of the card flipped last; during a second pick it still holds the first card's value
     * for the match test.
     */
    private var lastValue = 0

    fun getScore1(): Int {
        return score1
    }

    fun getScore2(): Int {
        return score2
    }

    fun notRevealed(row: Int, col: Int): Boolean {
        return !isRevealed(row, col)
    }

    fun isPlayer1Turn(): Boolean {
        return player1Turn
    }

    fun getFirstPick(): Pair<Int, Int>? {
        return firstSelection
    }

    fun getSecondPick(): Pair<Int, Int>? {
        return secondSelection
    }

    fun setFirstPick(pick: Pair<Int, Int>?) {
        firstSelection = pick
    }

    fun setSecondPick(pick: Pair<Int, Int>?) {
        secondSelection = pick
    }

    /**
     * On a second pick, the card is compared with the first; e.g. a 7 then a 7 scores a point for
     * player and keeps the turn, while a 7 then a 4 switches player1Turn. Only a matching second
     * pick returns true. The score goes to the player argument, not to the side given by
     * player1Turn.
     */
    fun flipCard(player: Int, row: Int, col: Int) : Boolean {
        toggleReveal(row, col)

        var matched = false
        if (!isFirstPick) {
            secondSelection = Pair(row, col)
            if (board[row][col] == lastValue) {
                incrementScore(player)
                matched = true
            }
            if (!matched) {
                player1Turn = !player1Turn
            }
        }
        else {
            firstSelection = Pair(row, col)
        }

        lastValue = board[row][col]
        isFirstPick = !isFirstPick

        if (allRevealed()) {
            updateWinner()
        }
        return matched
    }

    /**
     * Reads 15 groups of four single digits, each giving row and column of two cells that get the
     * same value, numbered 1 to 15 in order; e.g. a string starting "0001" puts value 1 at (0,0)
     * and (0,1), so at least 60 characters are read.
     */
    fun loadBoard(boardString: String) {
        var game = boardString
        var value = 1
        for(i in 1..15) {
            val x1 = Integer.parseInt(game[0].toString())
            val y1 = Integer.parseInt(game[1].toString())
            val x2 = Integer.parseInt(game[2].toString())
            val y2 = Integer.parseInt(game[3].toString())

            board[x1][y1] = value
            board[x2][y2] = value
            value++
            if(game.length > 3) {
                // Drops the four digits just read so the next pair starts at index 0.
                game = game.substring(4)
            }

        }
    }

    fun getCardImage(row: Int, col: Int): Int {
        // Cells marked revealed show the question mark image; only otherwise is the value mapped
        // to an avatar, and values outside 1 to 15 fall back to transparent.
        if(isRevealed(row, col))
            return R.drawable.ic_question_mark
        return when (board[row][col]) {
            1 -> R.drawable.ic_avatar_smiley
            2 -> R.drawable.ic_avatar_boy
            3 -> R.drawable.ic_avatar_girl
            4 -> R.drawable.ic_avatar_avatar
            5 -> R.drawable.ic_avatar_redhead
            6 -> R.drawable.ic_avatar_alien
            7 -> R.drawable.ic_avatar_pirate
            8 -> R.drawable.ic_avatar_ninja
            9 -> R.drawable.ic_avatar_santa
            10-> R.drawable.ic_avatar_robot
            11-> R.drawable.ic_avatar_pumpkin
            12-> R.drawable.ic_avatar_clown
            13-> R.drawable.ic_avatar_old
            14-> R.drawable.ic_avatar_india
            15-> R.drawable.ic_profile
            else -> R.color.transparent
        }
    }

    fun setCard(row: Int, col: Int, value: Int) {
        board[row][col] = value
    }

    fun isRevealed(row: Int, col: Int): Boolean {
        return revealed[row][col]
    }

    fun toggleReveal(row: Int, col: Int) {
        revealed[row][col] = !revealed[row][col]
    }

    fun getCurrentPlayer(): Int {
        return if (player1Turn) 1 else 2
    }

    fun incrementScore(player: Int) {
        if (player == 1) score1++ else score2++
    }

    fun allRevealed(): Boolean {
        for (row in 0 until 6) {
            for (col in 0 until 5) {
                if (!revealed[row][col]) {
                    return false
                }
            }
        }
        // The winner is refreshed here too, so any caller that sees true also has an up-to-date
        // winner.
        updateWinner()
        return true
    }

    fun shuffleBoard() {
        val values = ArrayList<Int>()

        for(row in 0 until 6) {
            for(col in 0 until 5) {
                var unique = false
                while(!unique) {
                    // Draws 1 to 15 until it finds a value not yet used twice; since a value is
                    // added only while below two, every value ends on exactly two of the 30 cells,
                    // though late cells may need many retries.
                    val current = Random().nextInt(15) + 1
                    if (Collections.frequency(values, current) != 2) {
                        setCard(row, col, current)
                        values += current
                        unique = true
                    }
                }
            }
        }

    }

    fun updateWinner() {
        winner = if (score1 == score2) PlayerSide.DRAW else if (score1 > score2) PlayerSide.PLAYER1 else PlayerSide.PLAYER2
    }


    /**
     * Flips the reveal flags of both stored picks back and clears them; scores, turn, isFirstPick
     * and lastValue stay as they are.
     */
    fun undoPendingFlips() {
        val f = firstSelection
        val s = secondSelection
        if (f != null) toggleReveal(f.first, f.second)
        if (s != null) toggleReveal(s.first, s.second)
        // clear the pending picks
        firstSelection = null
        secondSelection = null
        
    }
}
