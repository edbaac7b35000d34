/*
 * Runs the shared screen for board games: it builds board grids sized from the screen width,
 * follows an online match through a Firebase Realtime Database node, and closes each game with a
 * reward dialog that updates experience, points, counters and saved games. Turns, chat lines, draw
 * offers and quits are written as Update objects to the opponent's node, and the child listener on
 * this player's own node passes incoming ones to handleGameUpdate. Games against the computer or
 * on one device end through gameEndedCPU or endGameWithWinner instead. The fields gameEnded,
 * turnSubmitted, drawOffered and opponentIgnored are shared by the listener, the chat dialog and
 * the end paths. setBoardSize must run before a grid is built, and handleChatChildListener before
 * removeTimeListeners.
 */
package com.dorvolio.online.boardgames

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Chess.ChessCell
import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer
import com.dorvolio.online.boardgames.Helpclasses.BottomField
import com.dorvolio.online.boardgames.Helpclasses.GameResult
import com.dorvolio.online.boardgames.Helpclasses.OptionSelector
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online.boardgames.Helpclasses.RankedPlayer
import com.dorvolio.online.boardgames.Helpclasses.RewardDialogView
import com.dorvolio.online.boardgames.Helpclasses.SavedGame
import com.dorvolio.online.boardgames.Helpclasses.SettingsAdapter
import com.dorvolio.online.boardgames.Helpclasses.TopField
import com.dorvolio.online.boardgames.Helpclasses.TurnRecord
import com.dorvolio.online.boardgames.Helpclasses.Update
import com.dorvolio.online.boardgames.Sudoku.GameMode
import com.dorvolio.online.boardgames.Sudoku.SudokuCellView
import com.dorvolio.online3d.classic.R
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.mukesh.countrypicker.CountryPicker
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.pow

/**
 * Open so that subclasses can override getBackgroundImage and getBoardImage; every other member
 * declared here is final.
 */
open class ActivityGame : ActivityBaseNew() {
    /**
     * When run, deletes the whole child stored under key in rootRef2.
     */
    internal class DeferredSaveRunnable(private val key: String?) : Runnable {
        override fun run() {
            ActivityBaseNew.rootRef2.child(key).removeValue()
        }
    }

    /**
     * Listener set by fadeOutView: once the fade to alpha 0 ends, it clears the image and sets
     * alpha back to 1, so the view is blank but visible and ready for its next image. The view
     * must not be null, or onAnimationEnd throws.
     */
    class AnimationEndResetListener(private val view: ImageView?) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            view!!.setImageResource(android.R.color.transparent)
            view.alpha = 1f
        }
    }

    /**
     * Each of the four Choice listeners sends a fixed code through callback and then dismisses the
     * dialog. A true flag gives 10, 11, 12 or 13 and a false flag gives 20, 21, 22 or 23, the same
     * codes that showPromotionDialog sends for its four images.
     */
    internal class ChoiceOneClickListener(private val callback: (Int) -> Unit, private val flag: Boolean, private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            if (flag) {
                callback(10)
            } else {
                callback(20)
            }
            dialog.dismiss()
        }
    }

    internal class ChoiceTwoClickListener(private val callback: (Int) -> Unit, private val flag: Boolean, private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            if (flag) {
                callback(11)
            } else {
                callback(21)
            }
            dialog.dismiss()
        }
    }

    internal class ChoiceThreeClickListener(private val callback: (Int) -> Unit, private val flag: Boolean, private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            if (flag) {
                callback(12)
            } else {
                callback(22)
            }
            dialog.dismiss()
        }
    }

    internal class ChoiceFourClickListener(private val callback: (Int) -> Unit, private val flag: Boolean, private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            if (flag) {
                callback(13)
            } else {
                callback(23)
            }
            dialog.dismiss()
        }
    }

    /**
     * Dismiss action for the result dialog of a game against the computer; invoking the object
     * runs onGameClosed.
     */
    internal inner class GameOverCloseAction(private val result: GameResult) : () -> Unit {
        override fun invoke() = onGameClosed()

        fun onGameClosed() {
            showInterstitial()
            // showInterstitial always runs first. The rating prompt follows only for a win outside an
            // online ranked game.
            if (!isOnlineRankedGame()) {
                if (result === GameResult.WIN) {
                    askToRateApp()
                }
            }
        }

    }

    /**
     * Builds and shows the end dialog of a game against the computer and records the game in the
     * counters; gameEndedCPU invokes it straight away.
     */
    internal inner class GameOverDialogAction(private val result: GameResult, private val text: String?,
                                              private val activity: Activity) : () -> Unit {
        override fun invoke() {
            showGameResult()
        }

        fun showGameResult() {
            val dialog = RewardDialogView(this@ActivityGame)
            dialog.setOnDismissAction(GameOverCloseAction(result))
            if (result === GameResult.DRAW) {
                dialog.showMessage(getString(R.string.game_over), getString(R.string.nowinner), "Try again! ;)")
            } else if (result === GameResult.WIN) {
                // Experience and level progress are read before any exp is added, so the dialog
                // can move the level bar from startProgress to endProgress.
                val start = getInt2("myExp")
                val startProgress = getLevelProgress()
                // grantDailyGameBonus compares lastGame with today's key, so it must run before
                // lastGame is saved further down; run after that save, it would never grant the
                // bonus.
                val isDailyBonus = grantDailyGameBonus()
                val startLevel = getLevelForExp(start)
                var bonusAward = 0
                if (isDailyBonus) {
                    // Example: with getMyLevel() at 4 and the daily bonus due, 120 exp is added
                    // here and shown as the bonus, then 30 more for difficulty 1.
                    addExp(getExpBonus())
                    bonusAward += getExpBonus()
                }
                addExp(getWinExpForDifficulty())
                // Keeps a win count per difficulty name, for example under the key MediumWin for
                // difficulty 1.
                incrementInt("${getDifficultyName()}Win", 1)
                val endProgress = getLevelProgress()
                dialog.showGameResult(getString(R.string.game_over), null,
                        text ?: getString(R.string.you_won),
                        "", Color.parseColor("#00FF00"), R.drawable.ic_crown2,
                        startProgress, endProgress, 0,
                        bonusAward,
                        startLevel + 1, true, getWinExpForDifficulty())
                playSound("win")
            } else if (result === GameResult.LOSE) {
                // A loss awards no exp: the progress values, reward and bonus passed to the dialog
                // are all 0.
                dialog.showGameResult(getString(R.string.game_over), null,
                        text ?: getString(R.string.computer) + " " + getString(R.string.won),
                        "", Color.parseColor("#00FF00"), null,
                        0, 0, 0, 0, 0, false, 1)
                playSound("lose")
            }
            // These counters and lastGame are updated for every result once the dialog contents
            // are set; the dialog itself is shown only while the activity is not finishing.
            incrementInt(getGameInfo().id + "myAIGames", 1)
            incrementInt("totalGamesPlayed", 1)
            saveString("lastGame", getDateKey())
            syncMissions()
            if (!activity.isFinishing) {
                dialog.showDialog()
            }
        }
    }

    /**
     * When invoked, puts the game into the latest-games list through saveLatestGame, together with
     * the recorded turns and this device's player as built by createActivePlayer.
     */
    internal class SaveGameAction(private val list: MutableList<TurnRecord>, private val game: ActivityGame,
                                  dialog: RewardDialogView, private val result: GameResult) : () -> Unit {
        override fun invoke() {
            addSavedGame()
        }

        private fun addSavedGame() {
            game.saveLatestGame(SavedGame(
                    game.opponentGame,
                    game.createActivePlayer(),
                    game.getTodayDate(),
                    game.isPlayer2Role(), result,
                    game.getGameInfo().id, list))
        }
    }

    /**
     * Closes the given dialog on any click.
     */
    internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Points this player gains on a win and loses on a loss. updateRatings sets them when the
     * start dialog opens, and the result dialog, the quit action and postRankings read them; both
     * stay 0.0 until then.
     */
    private var winPoints = 0.0
    var lossPoints = 0.0
        private set
    /**
     * Assigned by handleChatChildListener. removeTimeListeners reads it, so calling that method
     * first throws UninitializedPropertyAccessException.
     */
    lateinit var childGameListener: ChildEventListener
    /**
     * Assigned each time createChatAction opens the chat dialog. addChatMessage writes to it, so
     * it must be set before any chat line is added.
     */
    lateinit var txtChatWindow: TextView
    /**
     * Pixel height of one board cell, set by setBoardSize; grids built before that get a height of
     * 0.
     */
    var cellSize = 0
        private set
    /**
     * Set once the game is over. gameEnded, handleOpponentTimeout and handleOpponentQuit check it,
     * so a second end signal, such as a timeout after a quit, shows no second result.
     */
    var gameEnded = false
        private set
    var opponentIgnored = false
    /**
     * True after the opponent has offered a draw that this player has not yet answered; the chat
     * dialog then turns its draw button into an accept button.
     */
    var drawOffered = false
    /**
     * Set when this player offers a draw and cleared by sendTurnUpdate. While it is true, an
     * incoming draw offer ends the game as a draw and the chat hides its draw button.
     */
    var turnSubmitted = false
    var opponentGame: ActivePlayer = ActivePlayer()
        private set
    private val chatMessages = ArrayList<String>()
    /**
     * Follows onResume and onPause, so playSound stays silent while the screen is in the
     * background.
     */
    private var isResumed = true
    /**
     * Cleared while the start dialogs wait for the opponent and when a game ends; startAsHost sets
     * it again after its delay.
     */
    var timerRunning = true
    /**
     * True while the first player is to move; isLocalTurn combines it with this device's role.
     */
    var isFirstPlayerSide = true
    /**
     * Moves of the current game, stored with every SavedGame built at the end; showGameResult
     * shows the game summary only when the list holds at least 5 entries.
     */
    val savedGames: MutableList<TurnRecord> = ArrayList()

    /**
     * Joins the chat lines with newlines and adds none after the last one, so an empty list gives
     * an empty string. For example, lines a and b give a, a newline, then b.
     */
    private fun buildChatText(): String {
        var t = ""
        for (i in 0 until chatMessages.size) {
            if (i == chatMessages.size - 1)
                t += chatMessages[i]
            else
                t += chatMessages[i] + "\n"
        }
        return t
    }

    /**
     * Handles the update child of this player's node. Updates not sent by the current opponent to
     * this player's name are ignored.
     */
    private fun handleGameUpdate(
        dataSnapshot: DataSnapshot,
        action: (ArrayList<Long>) -> Unit
    ) {
        val update = dataSnapshot.getValue(Update::class.java)
        if (update != null && update.updaterId == opponentGame.userId && update.receiverId == getMyName()) {
            when (update.updateType) {
                "turn" -> {
                    // Firebase returns whole numbers as Long, so the Int list sent by
                    // sendTurnUpdate arrives here as Long values.
                    val turnUpdate = update.updateData as ArrayList<Long>
                    action(turnUpdate)
                }
                "message" -> {
                    // Empty and single-dot messages are dropped, as are all messages while chat is
                    // disabled or the opponent is ignored.
                    if (update.updateData != null
                        && update.updateData != "" && update.updateData != "." && isChatEnabled() && !opponentIgnored
                    ) {
                        addChatMessage(
                            opponentGame.userId,
                            update.updateData as String
                        )
                        findViewById<BottomField>(R.id.bottomfield).setChatNewVisible(true)
                        // The sound plays only once until the chat dialog is closed, which sets
                        // shouldPlayChatSound back to true.
                        if (findViewById<BottomField>(R.id.bottomfield).shouldPlayChatSound) {
                            findViewById<BottomField>(R.id.bottomfield).shouldPlayChatSound = false
                            playSound("chat")
                        }
                    }
                }
                "ask_draw" -> {
                    // turnSubmitted means this player had already offered a draw, so the offer
                    // from the other side completes it as a draw.
                    if (turnSubmitted) {
                        gameEnded(PlayerSide.DRAW)
                    } else {
                        // The offer is recorded even when the opponent is ignored; only the
                        // new-message marker and the sound are held back.
                        drawOffered = true
                        addChatMessage("", "${opponentGame.userId} has offered you a draw.")
                        if (!opponentIgnored) {
                            findViewById<BottomField>(R.id.bottomfield).setChatNewVisible(true)
                            if (findViewById<BottomField>(R.id.bottomfield).shouldPlayChatSound) {
                                findViewById<BottomField>(R.id.bottomfield).shouldPlayChatSound = false
                                playSound("chat")
                            }
                        }
                    }
                }
                "quit" -> {
                    handleOpponentQuit()
                }
            }
        }
    }

    /**
     * Called from onTimeOver when isOnline() is false. The game is shown as a loss with a
     * connection hint, and the gameEnded check makes repeat calls do nothing.
     */
    fun handleOpponentTimeout() {
        if (!gameEnded) {
            gameEnded = true
            timerRunning = false
            removeTimeListeners(findViewById<TopField>(R.id.topfield).getTimeAnimation())
            showGameResult(
                GameResult.LOSE,
                "Please check your internet connection"
            )
        }
    }

    /**
     * Runs when the opponent writes a quit update. postRankings and removeTimeListeners both read
     * currentGameId, so they must run before showGameResult, which sets it to this player's name.
     */
    fun handleOpponentQuit() {
        if (!gameEnded) {
            gameEnded = true
            timerRunning = false
            postRankings()
            removeTimeListeners(findViewById<TopField>(R.id.topfield).getTimeAnimation())
            // This player's own side is shown as the winner: player 1 for the host, player 2
            // otherwise.
            findViewById<TopField>(R.id.topfield).showGameResult(
                if (!isPlayer2Role()) PlayerSide.PLAYER1 else PlayerSide.PLAYER2
            )
            showGameResult(
                GameResult.WIN,
                "${opponentGame.userId} left the game."
            )
        }
    }

    // ads are shown for the main games after 50 games, otherwise only every n-th game
    fun isOnlineRankedGame(): Boolean {
        val gameId = getGameInfo().id
        // For these three games the result is true for every game once more than 50 games have
        // been played.
        if ((gameId == "Checkers" || gameId == "Chess" || gameId == "Sudoku") && getTotalGamesPlayed() > 50) {
            return true
        }
        // Otherwise the result is true once more than 7 games have been played and the total is a
        // multiple of the game player count. With a count of 3, totals 9, 12 and 15 give true and
        // 10 gives false.
        return getTotalGamesPlayed() > 7 && getTotalGamesPlayed() % GameResourcesKt.getGamePlayerCount(this) == 0
    }

    /**
     * Listens for the update child under this player's own node of the current game. The opponent
     * writes there through sendTurnUpdate and the chat and quit actions, which address
     * getPlayerIdKey(!isPlayer2Role()). The first write arrives through onChildAdded and later
     * overwrites through onChildChanged; both go to handleGameUpdate, and action receives each
     * turn.
     */
    fun handleChatChildListener(action: (ArrayList<Long>) -> Unit) {

        childGameListener = object : ChildEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                if (dataSnapshot.key == "update") {
                    handleGameUpdate(dataSnapshot, action)
                }
            }

            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                if (dataSnapshot.key == "update") {
                    handleGameUpdate(dataSnapshot, action)
                }
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
        }

        ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId)
            .child(getPlayerIdKey(isPlayer2Role())).addChildEventListener(childGameListener)
    }

    /**
     * Writes the turn into the opponent's update child, replacing the previous update there.
     * Clearing turnSubmitted means a later incoming draw offer no longer ends the game at once.
     */
    fun sendTurnUpdate(value: ArrayList<Int>) {
        turnSubmitted = false
        ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId)
            .child(getPlayerIdKey(!isPlayer2Role()))
            .child("update")
            .setValue(
                Update(
                    getMyName(),
                    opponentGame.userId,
                    "turn",
                    value
                )
            )
    }

    /**
     * Shows a non-cancelable choice of four piece images; each image calls action with its code
     * and dismisses the dialog. When color is true, white images and codes 10 to 13 are used; when
     * false, black images on a rounded background and codes 20 to 23. An empty styleId picks the
     * default images and any other value the retro ones. Any exception while building the dialog
     * is caught, and then no dialog appears.
     */
    fun showPromotionDialog(color: Boolean, action: (Int) -> Unit, styleId: String) {
        try {
            val d = Dialog(this)
            val inflater =
                this.layoutInflater
            val dialogLayout =
                inflater.inflate(R.layout.dialog_promote_pawn, null)
            d.setContentView(dialogLayout)
            d.window?.setBackgroundDrawableResource(android.R.color.transparent)
            d.setCancelable(false)
            val img1 = dialogLayout.findViewById<ImageView>(R.id.img_promotion_tower)
            val img2 = dialogLayout.findViewById<ImageView>(R.id.img_promotion_horse)
            val img3 = dialogLayout.findViewById<ImageView>(R.id.img_promotion_runner)
            val img4 = dialogLayout.findViewById<ImageView>(R.id.img_promotion_queen)

            val background: ConstraintLayout = dialogLayout.findViewById(R.id.bg_promote)
            img1.setOnClickListener {
                action(if (color) 10 else 20)
                d.dismiss()
            }
            img2.setOnClickListener {
                action(if (color) 11 else 21)
                d.dismiss()
            }
            img3.setOnClickListener {
                action(if (color) 12 else 22)
                d.dismiss()
            }
            img4.setOnClickListener {
                action(if (color) 13 else 23)
                d.dismiss()
            }
            if (color) {
                img1.setImageResource(if (styleId == "") R.drawable.ic_white_tower else R.drawable.ic_white_tower_retro2)
                img2.setImageResource(if (styleId == "") R.drawable.ic_white_horse else R.drawable.ic_white_horse_retro2)
                img3.setImageResource(if (styleId == "") R.drawable.ic_white_runner else R.drawable.ic_white_runner_retro2)
                img4.setImageResource(if (styleId == "") R.drawable.ic_white_queen else R.drawable.ic_white_queen_retro2)
            } else {
                AppUtilsKt.setRoundedBackground(
                    background, 6, R.color.orange, 30,
                    R.color.whiteOpacity
                )
                img1.setImageResource(if (styleId == "") R.drawable.ic_black_tower else R.drawable.ic_black_tower_retro2)
                img2.setImageResource(if (styleId == "") R.drawable.ic_black_horse else R.drawable.ic_black_horse_retro2)
                img3.setImageResource(if (styleId == "") R.drawable.ic_black_runner else R.drawable.ic_black_runner_retro2)
                img4.setImageResource(if (styleId == "") R.drawable.ic_black_queen else R.drawable.ic_black_queen_retro2)
            }
            d.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the cell at row i, column j of the ll_rows grid. The cast needs a grid built by
     * createGrid with isImage false, and an index out of range yields a null child, which makes
     * the cast throw.
     */
    fun getSudokuCell(i: Int, j: Int): SudokuCellView {
        val row = findViewById<LinearLayout>(R.id.ll_rows)
        val column = row.getChildAt(i) as LinearLayout
        return column.getChildAt(j) as SudokuCellView
    }

    // Elo-like split of 10 points between win and loss, depending on the rating difference
    fun updateRatings(myPoints: Double, enemyPoints: Double) {
        // w is the Elo expected score of the side holding enemyPoints. With 1200 against 1000,
        // 10^(200/400) is about 3.16, so w is about 0.24 and wi rounds 2.4 to 2, which leaves li
        // at 8. Equal points give 5 and 5.
        val w = 1.0 / (1 + (10.0.pow((myPoints - enemyPoints) / 400)))
        var wi = roundTo(
            (w * 10).toDouble(),
            0
        )
        var li: Double = 10 - wi
        // Both values are kept within 1 to 9. For example, an 800-point lead gives w near 0.01 and
        // wi 0, which the clamp turns into 1 and 9.
        if (wi >= 9) {
            li = 1.0
            wi = 9.0
        } else if (wi <= 1) {
            wi = 1.0
            li = 9.0
        }
        // The first branch runs whenever this device is not player 2, whatever the points.
        // showGameStartDialog passes player 1's points first, so player 2 takes the mirrored
        // values: player 1's loss amount becomes player 2's win amount, and the reverse.
        if (myPoints < enemyPoints && !isPlayer2Role() || myPoints >= enemyPoints && !isPlayer2Role()) {
            winPoints = wi
            lossPoints = li
        } else {
            winPoints = li
            lossPoints = wi
        }
    }

    /**
     * Open so a subclass can return a different view for cell i, j; the default reads the
     * ll_background grid.
     */
    open fun getBackgroundImage(i: Int, j: Int): ImageView {
        val row = findViewById<LinearLayout>(R.id.ll_background)
        val column = row.getChildAt(i) as LinearLayout
        return column.getChildAt(j) as ImageView
    }

    /**
     * The default reads ll_rows, which needs image cells such as createGrid builds with isImage
     * true.
     */
    open fun getBoardImage(i: Int, j: Int): ImageView {
        val row = findViewById<LinearLayout>(R.id.ll_rows)
        val column = row.getChildAt(i) as LinearLayout
        return column.getChildAt(j) as ImageView
    }

    /**
     * Asks before leaving an online game. Confirming counts as an online loss of lossPoints and
     * resets the streak. It also writes a quit update, which the opponent handles through
     * handleOpponentQuit, and then stops the timer and listeners and finishes the activity.
     */
    fun showQuitDialog(timeAnimation: ObjectAnimator) {
        val d = RewardDialogView(this)
        val action: () -> Unit = {
            showInterstitial()
            saveString("gameFinished", "yes")
            saveInt("gameStreak", 0)
            incrementInt("totalGamesPlayed", 1)
            incrementInt(getGameInfo().id + "myOnlineGames", 1)
            val myGame = ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId)
            myGame.child(getPlayerIdKey(!isPlayer2Role())).child("update")
                .setValue(Update(getMyName(), opponentGame.userId, "quit", null))
            setOnlinePoints(getMyOnlinePoints() - lossPoints.toInt())
            incrementInt(getGameInfo().id + "myOnlineLosses", 1)
            syncUserProgress()
            findViewById<TopField>(R.id.topfield).stopTimer()
            removeTimeListeners(timeAnimation)
            setSearching(false)
            d.dismissDialog()
            finish()
        }
        d.showChoice(
            getString(R.string.quit_game_question), null,
            getString(R.string.if_you_quit_lose), getString(R.string.cancel),
            getString(R.string.quit), action
        )
        d.setTitleColor(Color.parseColor("#ff1919"))
        d.showDialog()
    }

    /**
     * Fades the view out over 500 ms, after which AnimationEndResetListener clears the image and
     * restores full alpha.
     */
    fun ImageView.fadeOutView() {
        animate()
            .alpha(0f)
            .setListener(AnimationEndResetListener(this)).duration =
            500
    }

    /**
     * Fills this layout with 8 rows of 8 ChessCell views, each weighted to an equal width and
     * cellSize high; margins and paddings, when given, are applied to all four sides.
     */
    fun LinearLayout.createAlphabetGrid(
        margins: Int? = null,
        paddings: Int? = null,
        hasOpening: Boolean
    ) {
        for (i in 0..7) {

            val row = LinearLayout(this@ActivityGame)
            row.orientation =
                LinearLayout.HORIZONTAL
            row.weightSum = 8f
            for (j in 0..7) {
                val boardSquare = ChessCell(this@ActivityGame)
                val params = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.my_value),
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
                )

                if (margins != null) params.setMargins(
                    margins,
                    margins,
                    margins,
                    margins
                )
                params.height = cellSize
                boardSquare.setup(i, j, hasOpening)
                if (paddings != null)
                    boardSquare.setPadding(
                        paddings,
                        paddings,
                        paddings,
                        paddings
                    )
                boardSquare.layoutParams = params
                row.addView(boardSquare)
            }
            addView(row)
        }
    }

    /**
     * Builds a grid of rows by columns in this layout, made of ImageView cells when isImage is
     * true and SudokuCellView cells otherwise. Each cell gets an equal width by weight, cellSize
     * as its height, an optional drawable from cellColor, an optional initial image, and a click
     * listener that passes its row and column to onClick when one is set.
     */
    fun LinearLayout.createGrid(
        rows: Int, columns: Int,
        onClick: ((Int, Int) -> Unit)? = null,
        cellColor: ((Int, Int) -> Int)? = null,
        initialImage: Int? = null,
        margins: Int? = null,
        paddings: Int? = null,
        background: Int? = null,
        isImage: Boolean = true,
        shouldRotate: Boolean = false
    ) {
        if (background != null) setBackgroundColor(
            ContextCompat.getColor(
                this@ActivityGame,
                background
            )
        )
        for (i in 0 until rows) {
            val row = LinearLayout(this@ActivityGame)
            row.orientation =
                LinearLayout.HORIZONTAL
            row.weightSum = columns.toFloat()
            for (j in 0 until columns) {
                val boardSquare: View =
                    if (isImage) ImageView(this@ActivityGame) else SudokuCellView(this@ActivityGame)
                val params = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.my_value),
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
                )
                // Image cells get the margin on all four sides; sudoku cells get a margin only in
                // columns 2 and 5 and none anywhere else.
                if (margins != null) {
                    if (isImage)
                        params.setMargins(
                            margins,
                            margins,
                            margins,
                            margins
                        )
                    else {
                        // thicker gutter after every third column of the sudoku grid
                        if (j == 2 || j == 5) params.setMargins(
                            margins,
                            margins,
                            margins + AppUtilsKt.getGridGapRight(i, j),
                            margins + AppUtilsKt.getGridGapBottom(i, j)
                        )
                    }

                }
                params.height = cellSize
                if (paddings != null)
                    boardSquare.setPadding(
                        paddings,
                        paddings,
                        paddings,
                        paddings
                    )
                boardSquare.layoutParams = params
                val row1 = i
                val col1 = j
                if (cellColor != null) boardSquare.background =
                    ContextCompat.getDrawable(this@ActivityGame, cellColor(row1, col1))
                if (initialImage != null) (boardSquare as ImageView).setImageResource(initialImage)
                boardSquare.setOnClickListener {
                    if (onClick != null) {
                        onClick(row1, col1)
                    }
                }
                // For player 2, each cell and then the whole grid are turned 180 degrees. Turning
                // the grid flips the board order, and turning each cell cancels the flip for its
                // content, so images stay upright.
                if (shouldRotate && isPlayer2Role()) boardSquare.rotation = 180f
                row.addView(boardSquare)
            }
            addView(row)
        }
        if (shouldRotate && isPlayer2Role()) rotation = 180f

    }

    /**
     * Ends an online game: it sets up the reward dialog, saves the game, resets the session state,
     * updates counters, exp and online points for the result, and shows the dialog. Any exception
     * is caught, and then no dialog appears.
     */
    fun showGameResult(
        result: GameResult,
        reason: String?
    ) {
        try {
            val d = RewardDialogView(this)
            // On dismiss an interstitial may show. The rating prompt after a win runs only when
            // showInterstitial skips the ad, and the game goes to the saved list only when the
            // dialog's save box is checked.
            d.setOnDismissAction {
                val afterAd: (() -> Unit)? = if (result == GameResult.WIN) {
                    { askToRateApp() }
                } else {
                    null
                }
                showInterstitial(afterAd)
                if (d.isSaveGameChecked()) {
                    val moves = savedGames
                    addSavedGame(
                        SavedGame(
                            opponentGame,
                            createActivePlayer(),
                            getTodayDate(),
                            isPlayer2Role(),
                            result,
                            getGameInfo().id,
                            moves
                        )
                    )
                }
            }
            val moves = savedGames
            if (moves.size >= 5) d.showGameSummary()
            // The latest-games list is written off the main thread, and only while the
            // save_latest_game setting holds an empty string.
            if (getString2("save_latest_game") == "") runAsync {
                saveLatestGame(
                    SavedGame(
                        opponentGame,
                        createActivePlayer(),
                        getTodayDate(),
                        isPlayer2Role(),
                        result,
                        getGameInfo().id,
                        moves
                    )
                )
            }
            findViewById<BottomField>(R.id.bottomfield)
                .hideSettingsButton()
            // currentGameId is set back to this player's name. For a friends game the rejoin
            // button enters the queue of the last opponent; otherwise it enters with an empty id.
            var opponentGameId = ""
            if (isFriendsGame()) {
                incrementFriendGames()
                ActivityBaseNew.currentGameId = getMyName()
                opponentGameId = ActivityBaseNew.lastOpponentId
            } else {
                ActivityBaseNew.currentGameId = getMyName()
            }
            setSearching(false)
            ActivityBaseNew.startingGame = false
            ActivityBaseNew.finishAfterStart = true
            // Only the second button action is set; it allows rejoining and enters the queue.
            findViewById<BottomField>(R.id.bottomfield).setButtonActions(
                null, {
                    setRejoinAllowed(true)
                    enterQueue(opponentGameId)
                }, null, null, null, null, null, null, null)
            saveString("gameFinished", "yes")
            incrementInt("totalGamesPlayed", 1)
            incrementInt(getGameInfo().id + "myOnlineGames", 1)
            incrementInt("totalOnlineGames", 1)

            // exp and progress are read before any change so the dialog can show the level bar
            // moving, and grantDailyGameBonus must run before lastGame is saved below.
            val exp = getInt2("myExp")
            val currentPercentage = getLevelProgress()
            val isDailyBonus = grantDailyGameBonus()
            val currentLevel = getLevelForExp(exp)
            when (result) {
                GameResult.WIN -> {
                    playSound("win")
                    // With getMyLevel() at 3 and the daily bonus due, getWinBonus gives 24 and
                    // getExpBonus gives 90, so 114 exp is added. kitReward, currentLevel times 10,
                    // is only passed to the dialog.
                    val kitReward = currentLevel * 10
                    val expBonus = if (isDailyBonus) {
                        getExpBonus()
                    } else {
                        0
                    }
                    addExp(getWinBonus() + expBonus)
                    val newPercentage = getLevelProgress()
                    d.showGameResult(
                        getString(R.string.you_won),
                        reason,
                        getString(R.string.points_small),
                        "+$winPoints",
                        Color.parseColor("#00FF00"),
                        R.drawable.ic_crown2,
                        currentPercentage,
                        newPercentage,
                        kitReward,
                        expBonus,
                        currentLevel + 1,
                        true, getWinBonus()
                    )
                    // winPoints comes from updateRatings and holds a whole number, so toInt drops
                    // nothing.
                    setOnlinePoints(getMyOnlinePoints() + winPoints.toInt())
                    incrementInt("myOnlineWins", 1)
                    incrementInt(getGameInfo().id + "myOnlineWins", 1)
                    incrementInt("gameStreak", 1)
                    // The opponent's country code is turned into a name and added to the list of
                    // countries played against.
                    addCountry(opponentGame.country)
                }
                GameResult.LOSE -> {
                    Handler().postDelayed({ playSound("lose") }, 100)
                    // Example with currentLevel 3 and the daily bonus due: kitReward is 12 and
                    // expBonus is 9 + 30 = 39, so myExp grows by 51.
                    val kitReward = currentLevel * 4
                    val expBonus = if (isDailyBonus) {
                        currentLevel * currentLevel + 30
                    } else {
                        0
                    }
                    saveInt("myExp", exp + kitReward + expBonus)
                    val newPercentage = getLevelProgress()
                    d.showGameResult(
                        getString(R.string.you_lost),
                        reason,
                        getString(R.string.points_small),
                        "-$lossPoints",
                        Color.parseColor("#8b0000"),
                        null,
                        currentPercentage,
                        newPercentage,
                        kitReward,
                        expBonus,
                        currentLevel + 1,
                        false
                    )
                    saveInt("gameStreak", 0)
                    setOnlinePoints(getMyOnlinePoints() - lossPoints.toInt())
                    incrementInt(getGameInfo().id + "myOnlineLosses", 1)
                }
                else -> {
                    // Example with currentLevel 3 and the daily bonus due: draw is 15 and
                    // drawBonus is 6 + 30 = 36, so myExp grows by 51.
                    val draw = currentLevel * 5
                    val drawBonus = if (isDailyBonus) (currentLevel * 2) + 30 else 0
                    saveInt("myExp", exp + draw + drawBonus)
                    saveInt("gameStreak", 0)
                    val newPercentage = getLevelProgress()
                    d.showGameResult(
                        getString(R.string.game_over), getString(
                            R.string.nowinner
                        ), getString(R.string.points_small), "+-0",
                        Color.parseColor("#e5e500"), null,
                        currentPercentage, newPercentage, draw, drawBonus, currentLevel + 1, false
                    )
                }
            }
            // Saving today's key here makes grantDailyGameBonus return false for the rest of the
            // day.
            saveString("lastGame", getDateKey())

            syncUserProgress()
            d.showDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * Ends a game played by two people on one device. Unlike gameEnded it does not check gameEnded
     * and writes nothing online; the second bottom button restarts the activity, and the dialog
     * names the winner.
     */
    fun endGameWithWinner(gameWinner: PlayerSide) {
        gameEnded = true
        timerRunning = false
        incrementInt("totalGamesPlayed", 1)
        findViewById<TopField>(R.id.topfield).showGameResult(gameWinner)
        findViewById<BottomField>(R.id.bottomfield).setButtonActions(
            null, {
                AppUtilsKt.restartActivity(this)
            }, null, null, null, null, null, null, null)
        findViewById<BottomField>(R.id.bottomfield).hideUndoButton()
        showGameOverDialog(
            gameWinner, findViewById<TopField>(R.id.topfield).getPlayer1Name(),
            findViewById<TopField>(R.id.topfield).getPlayer2Name()
        )
    }

    /**
     * Ends an online game once, so later calls do nothing. A win posts rankings first, and every
     * result goes through showGameResult; for a draw, the given reason is replaced by the
     * no-winner text.
     */
    fun gameEnded(gameWinner: PlayerSide, reason: String? = null) {
        var message = reason
        if (!gameEnded) {
            gameEnded = true
            findViewById<TopField>(R.id.topfield).showGameResult(gameWinner)
            removeTimeListeners(findViewById<TopField>(R.id.topfield).getTimeAnimation())
            val result: GameResult
            when (getGameResult(gameWinner)) {
                GameResult.DRAW -> {
                    if (!isPlayer2Role()) {
                        // Only the host deletes the shared node on a draw; on a win, postRankings
                        // deletes it after 1.5 s.
                        ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId).removeValue()
                    }
                    result = GameResult.DRAW
                    message = getString(R.string.nowinner)
                }
                GameResult.WIN -> {
                    postRankings()
                    showGameResult(GameResult.WIN, message)
                    return
                }
                GameResult.LOSE -> result = GameResult.LOSE
                else -> return
            }
            showGameResult(result, message)
        }
    }

    /**
     * Shows a message dialog for a game on one device that names the winner. The win sound plays
     * for every result, and the rating prompt follows the ad only when isOnlineRankedGame is
     * false.
     */
    fun showGameOverDialog(
        gameWinner: PlayerSide,
        p1Name: String,
        p2Name: String
    ) {
        val d = RewardDialogView(this)
        d.setOnDismissAction {
            showInterstitial()
            if (!isOnlineRankedGame()) {
                askToRateApp()
            }
        }
        when (gameWinner) {
            PlayerSide.DRAW -> {
                // Draw
                d.showMessage(
                    getString(R.string.game_over),
                    getString(R.string.nowinner),
                    getString(R.string.are_you_equally_good)
                )
            }
            PlayerSide.PLAYER1 -> {
                // First Player
                d.showMessage(
                    getString(R.string.game_over),
                    p1Name + " " + getString(R.string.won),
                    getString(R.string.you_can_do_better) + " " + p2Name
                )
            }
            else -> {
                // Second Player
                d.showMessage(
                    getString(R.string.game_over),
                    p2Name + " " + getString(R.string.won),
                    getString(R.string.you_can_do_better) + " " + p1Name
                )
            }
        }
        playSound("win")
        d.showDialog()

    }

    /**
     * Keeps the latest games newest first and at most 20 long: adding a 21st entry drops the one
     * at index 20, the oldest. A failed write is only logged.
     */
    fun saveLatestGame(game: SavedGame) {
        val list = loadList("latest_games_key2").toMutableList()
        list.add(0, game)
        if (list.size > 20) {
            list.removeAt(20)
        }
        try {
            ActivityBaseNew.saveGameList(this, "latest_games_key2", list)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * PLAYER1 is a win for the host and PLAYER2 a win for player 2; the other player's side, or
     * any other value, is a loss for this device.
     */
    fun getGameResult(gameWinner: PlayerSide): GameResult {
        when (gameWinner) {
            PlayerSide.DRAW -> return GameResult.DRAW
            PlayerSide.PLAYER1 -> if (!isPlayer2Role()) return GameResult.WIN
            PlayerSide.PLAYER2 -> if (isPlayer2Role()) return GameResult.WIN
        }
        return GameResult.LOSE
    }

    /**
     * Detaches childGameListener from both player nodes, so it works for either role, and drops
     * the timer animation's listeners only while the animation runs. Both nodes are built from
     * currentGameId, so this must run before that id is changed.
     */
    fun removeTimeListeners(timeAnimation: ObjectAnimator) {
        val player1Node = ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId)
            .child(getPlayerIdKey(true))
        val player2Node = ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId)
            .child(getPlayerIdKey(false))
        player1Node.removeEventListener(childGameListener)
        player2Node.removeEventListener(childGameListener)
        if (timeAnimation.isRunning) {
            timeAnimation.removeAllListeners()
        }
    }

    /**
     * Slot 1 always shows the host, which is this player when not player 2 and otherwise the
     * opponent; slot 2 shows the other player.
     */
    fun setupOpponentInfo(opponent: ActivePlayer) {
        findViewById<TopField>(R.id.topfield).updatePlayers(
            p1Icon = if (!isPlayer2Role()) getAvatarTier() else getAvatarDrawable(opponent.avatar),
            p1Name = if (!isPlayer2Role()) getMyName() else opponent.userId,
            p1flag = if (!isPlayer2Role()) getCountryCode(getMyCountry()) else getCountryCode(opponent.country),
            p1points = if (!isPlayer2Role()) getMyOnlinePoints().toString() else opponent.points.toString(),
            p2Icon = if (!isPlayer2Role()) getAvatarDrawable(opponent.avatar) else getAvatarTier(),
            p2Name = if (!isPlayer2Role()) opponent.userId else getMyName(),
            p2flag = if (!isPlayer2Role()) getCountryCode(opponent.country) else getCountryCode(getMyCountry()),
            p2points = if (!isPlayer2Role()) opponent.points.toString() else getMyOnlinePoints().toString()
        )
    }

    /**
     * Ends a game against the computer. PLAYER1 is this player, so PLAYER1 counts as a win and
     * PLAYER2 as a loss, and the result dialog opens at once.
     */
    fun gameEndedCPU(gameWinner: PlayerSide, reason: String? = null) {
        gameEnded = true
        timerRunning = false
        findViewById<TopField>(R.id.topfield).showGameResult(gameWinner)
        findViewById<BottomField>(R.id.bottomfield).setButtonActions(
            null, {
                AppUtilsKt.restartActivity(this)
            }, null, null, null, null, null, null, null)
        findViewById<BottomField>(R.id.bottomfield).hideUndoButton()
        val result = when (gameWinner) {
            PlayerSide.DRAW -> GameResult.DRAW
            PlayerSide.PLAYER1 -> GameResult.WIN
            else -> GameResult.LOSE
        }
        GameOverDialogAction(result, reason, this)()
    }

    /**
     * Adds the game to the front of the saved games list with no size limit; a failed write is
     * only logged.
     */
    fun addSavedGame(game: SavedGame) {
        val list = loadList("saved_games_key2").toMutableList()
        list.add(0, game)
        try {
            ActivityBaseNew.saveGameList(this, "saved_games_key2", list)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The ad is requested only when isOnlineRankedGame is true and the user is not premium. onSkip
     * runs only in the other case, so it never runs after an ad or when the ad holder is null.
     */
    fun showInterstitial(onSkip: (() -> Unit)? = null) {
        if (isOnlineRankedGame() && !isPremium()) ActivityBaseNew.interstitialAds?.showAd()
        else onSkip?.invoke()
    }

    /**
     * Reads the role flags and opponent profile from the launch intent, with a fixed default for
     * each missing extra. The role flags keep their old values when the intent has no extras.
     */
    fun readOpponentIntent(intent: Intent?) {
        if (intent != null) {
            val player = ActivePlayer()
            val extras = intent.extras
            if (extras != null) {
                setFriendsGame(extras.getBoolean("isFriendsGame"))
                setPlayer2(extras.getBoolean("isPlayer2"))
            }
            player.userId = intent.getStringExtra("opponentId") ?: getString(R.string.guest)
            player.points = intent.getIntExtra("opponentPoints", 1000)
            player.level = intent.getIntExtra("opponentLevel", 1)
            player.country = intent.getStringExtra("opponentFlag") ?: "United States"
            player.avatar = intent.getStringExtra("opponentAvatar") ?: "default"
            player.extraData = intent.getStringExtra("opponentExtraData")
            opponentGame = player
        } else {
            opponentGame = ActivePlayer("Guest", 1000, "default", "United States", 1, "")
        }
    }

    /**
     * When isOnline() is true the winner goes through gameEnded; otherwise this side is shown a
     * loss through handleOpponentTimeout.
     */
    fun onTimeOver(gameWinner: PlayerSide) {
        if (isOnline()) {
            gameEnded(gameWinner)
        } else {
            handleOpponentTimeout()
        }
    }

    /**
     * Builds a snapshot of this player's profile for saved games, with an empty last field.
     */
    fun createActivePlayer(): ActivePlayer {
        return ActivePlayer(
            getMyName(),
            getMyOnlinePoints(),
            getMyAvatar(),
            getMyCountry(),
            getMyLevel(),
            ""
        )
    }

    // grants the daily game bonus once per day
    fun grantDailyGameBonus(): Boolean {
        // The once-per-day rule depends on callers saving lastGame with today's key afterwards;
        // until then, every call returns true and increments dailyGameBonus again.
        if (getString2("lastGame") != getDateKey()) {
            incrementInt("dailyGameBonus", 1)
            return true
        }
        return false
    }

    /**
     * A stored threshold of 0 counts as unset, so the game's starting points are used instead.
     */
    fun getRankingThreshold(): Int {
        val threshold = getInt2(getGameInfo().id + "threshold")
        return if (threshold == 0) GameResourcesKt.getGameStartingPoints(this) else threshold
    }

    fun getChessPieces(): String {
        return getString2("chessPieces")
    }

    fun getBoardSize(): Int {
        return getInt2("boardSize")
    }

    fun saveBoardSize(boardSize: Int) {
        saveInt("boardSize", boardSize)
    }

    fun getDifficulty(): Int {
        return getInt2("difficulty")
    }

    fun isForcedCapture(): Boolean {
        return getString2("forcedCapture") == "yes"
    }

    fun getExpBonus(): Int {
        return (getMyLevel() * 30)
    }

    /**
     * Exp for a win against the computer: 20 for difficulty 0, 30 for 1, and 40 for any other
     * value.
     */
    fun getWinExpForDifficulty(): Int {
        return when (getDifficulty()) {
            0 -> {
                20
            }
            1 -> {
                30
            }
            else -> {
                40
            }
        }
    }

    /**
     * On by default: an empty stored value means on, and createShowMovesAction switches between
     * the empty value and no.
     */
    fun isShowPossibleMoves(): Boolean {
        return getString2("showPossibleMoves") == ""
    }

    fun isShowLastMove(): Boolean {
        return getString2("showLastMove") == "yes"
    }

    /**
     * Lines with an empty sender are shown as they are. Other lines are prefixed with the sender
     * and dropped while the opponent is ignored, unless the sender is this player. The whole
     * window is rebuilt each time, so txtChatWindow must already be set by createChatAction.
     */
    fun addChatMessage(sender: String, text: String) {
        if (sender == "") chatMessages.add(text) else if (!opponentIgnored || sender == getMyName())
            chatMessages.add("$sender: $text")
        txtChatWindow.text = ""
        txtChatWindow.append(buildChatText())
    }

    /**
     * Maps an ISO code to a country name through the country picker library, with a fixed default
     * name when the code is unknown.
     */
    fun getCountryName(iso: String): String {
        val builder = CountryPicker.Builder()
        builder.with(this)
        val country = builder.build().getCountryByISO(iso)
        if (country != null) {
            return country.name
        }
        return "India"
    }

    /**
     * Returns an action that opens the settings list with one row per enabled option. Values read
     * before the dialog opens are compared on dismiss: a change of difficulty, forced capture or
     * sudoku mode restarts the activity, while a change of piece style only calls
     * onPieceStyleChanged. The piece style row appears only when that callback is given. Errors
     * while building the dialog are caught, and the dialog is still shown.
     */
    fun openSettingsDialog(
        sound: Boolean = true, showMoves: Boolean = false,
        difficulty: Boolean = false, sudokuMode: Boolean = false,
        showLast: Boolean = false, forcedCapture: Boolean = false,
        onPieceStyleChanged: (() -> Unit)? = null
    ): () -> Unit = {
        val dialog = Dialog(this, R.style.DialogStyle)
        try {
            val dif = getDifficulty()
            val fc = isForcedCapture()
            val sm = getString2("sudokuMode")
            val lp = getChessPieces()
            dialog.setOnDismissListener {
                if (dif != getDifficulty() || fc != isForcedCapture() || sm != getString2("sudokuMode")) {
                    AppUtilsKt.restartActivity(this)
                    showInterstitial()
                }
                if (lp != getChessPieces()) {
                    onPieceStyleChanged?.invoke()
                }
            }
            val dialogView = layoutInflater.inflate(R.layout.dialog_settings_new, null)

            AppUtilsKt.setRoundedBackground(dialogView, 0, R.color.transparent, 40, R.color.lightBlue)
            dialog.setContentView(dialogView)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialogView.findViewById<RecyclerView>(R.id.rv_settings)?.apply {
                val optionsList = ArrayList<OptionSelector>()
                // Each row gets a down action and an up action; on/off settings use the same
                // toggle for both.
                if (sound) optionsList.add(
                    OptionSelector(
                        "Sound", "soundDisabled",
                        R.drawable.ic_sound_on,
                        createSoundAction(), createSoundAction()
                    )
                )
                if (showMoves) optionsList.add(
                    OptionSelector(
                        "Show move help", "showPossibleMoves",
                        R.drawable.ic_help,
                        createShowMovesAction(), createShowMovesAction()
                    )
                )
                if (difficulty) optionsList.add(
                    OptionSelector(
                        "Difficulty", "difficulty", R.drawable.ic_difficulty,
                        createDifficultyDownAction(), createDifficultyUpAction()
                    )
                )
                if (sudokuMode) optionsList.add(
                    OptionSelector(
                        "Game mode", "sudokuMode", R.drawable.ic_game_mode,
                        createSudokuModeAction(), createSudokuModeAction()
                    )
                )
                if (showLast) optionsList.add(
                    OptionSelector(
                        "Show last move", "showLastMove",
                        R.drawable.ic_showlastmove, createShowLastMoveAction(), createShowLastMoveAction()
                    )
                )
                if (forcedCapture) optionsList.add(
                    OptionSelector(
                        "Forced capture", "forcedCapture",
                        R.drawable.ic_forcedcapture,
                        createForcedCaptureAction(), createForcedCaptureAction()
                    )
                )
                if (onPieceStyleChanged != null) optionsList.add(
                    OptionSelector(
                        "Piece style", "chessPieces",
                        R.drawable.ic_black_horse_retro2,
                        createPieceStyleAction(), createPieceStyleAction()
                    )
                )
                adapter = SettingsAdapter(optionsList)
            }
        } catch (e: Exception) {

        }
        dialog.show()
    }

    fun createShowMovesAction(): () -> Unit = {
        saveString("showPossibleMoves", if (isShowPossibleMoves()) "no" else "")
    }

    /**
     * Switches between the empty value, meaning the default pieces, and retro.
     */
    fun createPieceStyleAction(): () -> Unit = {
        saveString("chessPieces", if (getChessPieces() == "") "retro" else "")
    }

    fun createSoundAction(): () -> Unit = {
        saveString(
            "soundDisabled",
            if (isSoundDisabled()) "no" else "yes"
        )
    }

    fun createForcedCaptureAction(): () -> Unit = {
        saveString(
            "forcedCapture",
            if (isForcedCapture()) "no" else "yes"
        )
    }

    fun createShowLastMoveAction(): () -> Unit = {
        saveString(
            "showLastMove",
            if (isShowLastMove()) "no" else "yes"
        )
    }

    /**
     * Switches between classic and classic_help; getSettingLabel shows these as Classic and
     * Strike.
     */
    fun createSudokuModeAction(): () -> Unit = {
        saveString(
            "sudokuMode",
            if (getSudokuMode() == GameMode.CLASSIC) "classic_help" else "classic"
        )
    }

    /**
     * Steps down through 0, 2, 1 and back to 0, while the up action steps through 0, 1, 2 and back
     * to 0, so both wrap around.
     */
    fun createDifficultyDownAction(): () -> Unit = {

        saveInt(
            "difficulty", when (getDifficulty()){
                0-> 2
                1->0
                else ->1
            }
        )
    }

    fun createDifficultyUpAction(): () -> Unit = {
        saveInt(
            "difficulty", when (getDifficulty()){
                0-> 1
                1->2
                else ->0
            }
        )
    }

    /**
     * Returns the text shown beside each settings row; keys not listed show Hard.
     */
    fun getSettingLabel(pref: String): String {
        return when (pref) {
            "showPossibleMoves" -> if (isShowPossibleMoves()) "On" else "Off"
            "showLastMove" -> if (isShowLastMove()) "On" else "Off"
            "difficulty" -> getDifficultyName()
            "forcedCapture" -> if (isForcedCapture()) "On" else "Off"
            "sudokuMode" -> if (getSudokuMode() == GameMode.CLASSIC) "Classic" else "Strike"
            "soundDisabled" -> if (isSoundDisabled()) "Off" else "On"
            "chessPieces" -> if ((getChessPieces() == "")) "Default" else "Retro"
            else -> "Hard"
        }
    }

    /**
     * Builds a key from the year followed by the month and day, each padded to two digits, so
     * month 3, day 7 end in 0307. Calendar months start at 0, hence the +1, and the device's
     * default time zone applies.
     */
    fun getDateKey(): String {
        val cal: Calendar = Calendar.getInstance()
        val month: Int = cal.get(Calendar.MONTH) + 1
        val year: Int = cal.get(Calendar.YEAR)
        val day: Int = cal.get(Calendar.DATE)
        return String.format(Locale.US, "%d%02d%02d", year, month, day)
    }

    /**
     * Display date for saved games, as day/month/year.
     */
    fun getTodayDate(): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        return sdf.format(Date())
    }

    fun incrementFriendGames() {
        incrementInt("myFriendGames", 1)
    }

    /**
     * True when the side to move is this device's side: player 1 while isFirstPlayerSide is true,
     * player 2 while it is false.
     */
    fun isLocalTurn(): Boolean {
        return (isPlayer2Role() && !isFirstPlayerSide) ||
                (!isPlayer2Role() && isFirstPlayerSide)
    }

    /**
     * Host start: marks this device as player 1 and pauses the timer. After 1.5 s it closes the
     * waiting dialog if it is still showing, restarts the timer and opens the start dialog.
     */
    fun startAsHost() {
        val d = ProgressDialogView(this)
        d.setTitle("Opponent is connecting..")
        d.hideButtons()
        d.setCancelable(false)
        d.showDialog()
        setSearching(true)
        setPlayer2(false)
        timerRunning = false
        Handler().postDelayed({
            if (!isFinishing && d.isDialogShowing()) {
                d.dismissDialog()
            }
            timerRunning = true
            showGameStartDialog()
        }, 1500L)
    }

    /**
     * Joining start: writes this player's profile to p2id of the current game, then shows the
     * start dialog; timerRunning stays false here.
     */
    fun joinAsSecondPlayer() {
        setPlayer2(true)
        timerRunning = false
        setSearching(true)
        val player = ActivePlayer(getMyName(), getMyOnlinePoints(), getMyAvatar(), getMyCountry(), getMyLevel(), "")
        ActivityBaseNew.rootRef2.child(ActivityBaseNew.currentGameId)
            .child("p2id")
            .setValue(player)
        showGameStartDialog()
    }

    /**
     * While the game runs, quitting asks first through showQuitDialog; after the end, it just
     * finishes.
     */
    fun createQuitAction(): () -> Unit = {
        if (!gameEnded) {
            showQuitDialog(findViewById<TopField>(R.id.topfield).getTimeAnimation())
        } else {
            finish()
        }
    }

    /**
     * Returns an action that builds the chat dialog and points txtChatWindow at it. The draw
     * button either offers a draw or, after the opponent's offer, accepts it; the ignore button
     * toggles opponentIgnored; the send button writes a message update and echoes it locally.
     * Errors while building are caught, and then no dialog appears.
     */
    fun createChatAction(): () -> Unit = {
        try {
            val d = Dialog(this)
            val inf = layoutInflater
            val dialogView = inf.inflate(R.layout.dialog_chat, null)
            d.setContentView(dialogView)
            d.window?.setBackgroundDrawableResource(android.R.color.transparent)
            d.window?.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
            d.window
                ?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                )
            val edtChat = dialogView.findViewById<EditText>(R.id.edtChat)
            val btnChatSend = dialogView.findViewById<Button>(R.id.btnChatSend)
            txtChatWindow = dialogView.findViewById(R.id.txtChatWindow)
            val txtDraw = dialogView.findViewById<TextView>(R.id.txt_draw)
            if (drawOffered) {
                txtDraw.text = getString(R.string.dialog_chat_accept_draw)
            }

            // The draw button is hidden once this player has offered a draw.
            AppUtilsKt.setVisibleOrGone(txtDraw, !turnSubmitted)
            txtDraw.setOnClickListener {
                if (!gameEnded) {
                    txtDraw.visibility = View.GONE
                    // Accepting also sends ask_draw, so the opponent, whose turnSubmitted is set
                    // from its own offer, ends its game as a draw too.
                    ActivityBaseNew.rootRef2
                        .child(ActivityBaseNew.currentGameId)
                        .child(getPlayerIdKey(!isPlayer2Role()))
                        .child("update")
                        .setValue(
                            Update(
                                getMyName(),
                                opponentGame.userId,
                                "ask_draw", null
                            )
                        )
                    if (drawOffered) {
                        d.dismiss()
                        gameEnded(PlayerSide.DRAW)
                        return@setOnClickListener
                    } else {
                        // Marks this side's offer, so an incoming ask_draw ends the game and the
                        // draw button stays hidden the next time the chat opens.
                        turnSubmitted = true
                        addChatMessage(
                            "",
                            "You have offered a draw"
                        )
                    }
                } else {
                    addChatMessage(
                        "",
                        "Game is over."
                    )
                }


            }

            val txtIgnore = dialogView.findViewById<TextView>(R.id.txt_ignore)
            if (opponentIgnored) {
                txtIgnore.text = getString(R.string.dialog_chat_unignore)
                txtIgnore.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.darkBlack
                    )
                )
            } else {
                txtIgnore.text = getString(R.string.dialog_chat_ignore)
            }
            txtIgnore.setOnClickListener {
                // The text and colour change before opponentIgnored flips, so the branch follows
                // the old state: an opponent ignored until now is unignored.
                if (opponentIgnored) {
                    txtIgnore.text = getString(R.string.dialog_chat_ignore)
                    txtIgnore.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )
                    addChatMessage("", "You unignored ${opponentGame.userId}")
                } else {
                    txtIgnore.text = getString(R.string.dialog_chat_unignore)
                    txtIgnore.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.darkBlack
                        )
                    )
                    addChatMessage("", "You ignored ${opponentGame.userId}")
                }
                opponentIgnored = !opponentIgnored
            }
            AppUtilsKt.setVisibleOrGone(txtIgnore, isChatEnabled())
            val txtTitle = dialogView.findViewById<TextView>(R.id.txtTitle)
            txtTitle.text =
                getString(R.string.chat_with, opponentGame.userId)
            txtChatWindow.movementMethod =
                ScrollingMovementMethod()
            val closeButton = dialogView.findViewById<ImageView>(R.id.imgChatClose)
            btnChatSend.setOnClickListener {
                if (isChatEnabled()) {
                    val s = edtChat.text.toString()
                    if (s.isNotEmpty()) {
                        val myGame = ActivityBaseNew.rootRef2
                            .child(ActivityBaseNew.currentGameId)
                        if (!gameEnded) {

                            myGame.child(
                                    getPlayerIdKey(
                                        !isPlayer2Role()
                                    )
                                )
                                .child("update")
                                .setValue(
                                    Update(
                                        getMyName(),
                                        opponentGame.userId,
                                        "message",
                                        s
                                    )
                                )
                            addChatMessage(getMyName(), s)
                        } else {
                            addChatMessage(
                                "",
                                "Game is over. Start a new game to chat."
                            )
                        }
                        txtChatWindow.text = ""
                        txtChatWindow.append(buildChatText())
                        edtChat.setText("")
                    }
                } else addChatMessage(
                    "",
                    "Please enable chat in online menu settings if you wish to chat."
                )
            }
            // Closing clears the new-message marker and rearms the chat sound for the next
            // incoming message.
            closeButton.setOnClickListener {
                findViewById<BottomField>(R.id.bottomfield).setChatNewVisible(
                    false
                )
                findViewById<BottomField>(R.id.bottomfield).shouldPlayChatSound = true
                d.dismiss()
            }
            txtChatWindow.text = ""
            txtChatWindow.append(buildChatText())
            edtChat?.requestFocus()
            d.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Quit action for games against the computer: while the game runs it asks first and counts the
     * quit as a played AI game; after the end, it just finishes.
     */
    fun createPlayerSideAction(): () -> Unit = {
        val d = RewardDialogView(this)
        val action: () -> Unit = {
            showInterstitial()
            incrementInt("totalGamesPlayed", 1)
            incrementInt(getGameInfo().id + "myAIGames", 1)
            d.dismissDialog()
            finish()
        }
        if (!gameEnded) {
            d.showChoice(
                getString(R.string.quit_game_question), null,
                "Are you sure you want to quit?", getString(R.string.cancel),
                getString(R.string.quit), action
            )
            d.setTitleColor(Color.parseColor("#ff1919"))
            d.showDialog()
        } else {
            finish()
        }

    }

    /**
     * The layout must be set before setBoardSize, which sizes img_animation. readOpponentIntent
     * then sets the role flags that the other methods read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.board_chess)
        setBoardSize(GameResourcesKt.getGameSizeCode(this))
        readOpponentIntent(intent)
        findViewById<LinearLayout>(
            R.id.topContent
        ).setBackgroundColor(
            ContextCompat.getColor(
                this,
                (GameResourcesKt.getBoardOverlayColor(this))
            )
        )
        findViewById<View>(
            R.id.ll_bottom_content
        )
            .setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    (GameResourcesKt.getBoardOverlayColor(this))
                )
            )
        val layout = findViewById<LinearLayout>(R.id.adview_board)
        loadBannerAd(layout)
        ActivityBaseNew.interstitialAds?.loadInterstitial()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    /**
     * Returns an action that shows a plain result message. The title follows gameResult, the
     * reason defaults to the no-winner text, and every result other than a loss plays the win
     * sound.
     */
    fun createGameEndAction(
        context: Activity,
        gameResult: GameResult,
        reason: String?
    ): () -> Unit = {
        val d = RewardDialogView(context)
        d.setOnDismissAction {
            showInterstitial()
        }
        val title = when (gameResult) {
            GameResult.WIN -> getString(R.string.you_won)
            GameResult.LOSE -> getString(R.string.you_lost)
            else -> getString(R.string.game_over)
        }
        d.showMessage(title, reason ?: getString(R.string.nowinner), "")
        playSound(if (gameResult == GameResult.LOSE) "lose" else "win")
        d.showDialog()
    }

    fun getDifficultyName(): String {
        return when (getDifficulty()) {
            0 -> "Easy"
            1 -> "Medium"
            else -> "Hard"
        }
    }

    /**
     * Stores the opponent's country as a name in countrylist only once; duplicates are skipped and
     * a failed write is only logged.
     */
    fun addCountry(country: String) {
        val countryName = getCountryName(country)
        val list = loadCountryList()
        if (!list.contains(countryName)) {
            list.add(countryName)
            try {
                ActivityBaseNew.saveList(this, "countrylist", list)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Start dialog of an online game: it computes the win and loss points with updateRatings,
     * shows them with the opponent's name and points, and saves the loss value and gameFinished
     * set to no. On dismiss, the start sound plays if the game has not ended, and the host sees a
     * turn hint during its first 5 games.
     */
    fun showGameStartDialog() {
        try {
            val dialog = Dialog(this)
            val dialogView = layoutInflater.inflate(R.layout.dialog_game_start, null)
            dialog.setContentView(dialogView)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setOnDismissListener {
                if (!gameEnded) {
                    playSound("start")
                    if (getTotalGamesPlayed() < 5 && !isPlayer2Role()) {
                        showToast("Your turn")
                    }
                }
            }
            val txtWin = dialogView.findViewById<TextView>(R.id.txtWinPoints)
            val txtLoss = dialogView.findViewById<TextView>(R.id.txtLossPoints)
            val txtOpponentName = dialogView.findViewById<TextView>(R.id.txtOpponentName)
            val txtOpponentPoints = dialogView.findViewById<TextView>(R.id.txtOpponentPoints)
            val txtTitle = dialogView.findViewById<TextView>(R.id.txtTitle)
            dialogView.findViewById<Button>(R.id.btnOk).setOnClickListener { dialog.dismiss() }
            val myPoints: Double
            val enemyPoints: Int
            // Player 1's points always go first, so updateRatings gives the same split on both
            // devices and mirrors it for player 2.
            if (!isPlayer2Role()) {
                myPoints = getMyOnlinePoints().toDouble()
                enemyPoints = opponentGame.points
            } else {
                myPoints = opponentGame.points.toDouble()
                enemyPoints = getMyOnlinePoints()
            }
            updateRatings(myPoints, enemyPoints.toDouble())
            txtWin.text = "+$winPoints"
            txtLoss.text = "-$lossPoints"
            // Stored before play begins; showQuitDialog and showGameResult later set gameFinished
            // to yes.
            saveInt("pointsLostOnQuit", lossPoints.toInt())
            saveString("gameFinished", "no")
            txtOpponentName.text = opponentGame.userId
            txtOpponentPoints.text = getString(R.string.dialog_points_colon, opponentGame.points)
            dialog.show()
            txtTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce))
        } catch (e: Exception) {
        }
    }

    /**
     * Sounds play off the main thread, and only while the activity is resumed and sound is
     * enabled.
     */
    fun playSound(sound: String) {
        if (!isSoundDisabled() && isResumed) {
            runAsync {
                ActivityBaseNew.soundPlayer?.play(sound, getGameInfo().id)
            }
        }
    }

    // exp gained for a win
    fun getWinBonus(): Int {
        // The level squared plus 15, so level 4 gives 31.
        return ((getMyLevel() * getMyLevel())) + 15
    }

    /**
     * Rounds half up to the given number of decimals, and a negative count throws. Example: 2.456
     * with 2 gives 246 / 100 = 2.46, and 2.4 with 0 gives 2.0.
     */
    fun roundTo(value: Double, decimals: Int): Double {
        if (decimals < 0) throw IllegalArgumentException()
        val multiplier = 10.0.pow(decimals).toLong().toDouble()
        return Math.round(value * multiplier).toDouble() / multiplier
    }

    /**
     * cellSize is the screen width split evenly by boardSize with integer division, so a width of
     * 1080 pixels and 8 cells give 135. The animation image is set to the size of one cell, and
     * the board size is saved to settings.
     */
    fun setBoardSize(boardSize: Int) {
        val metrics =
            DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        cellSize =
            metrics.widthPixels / boardSize
        val imgAnimation = findViewById<ImageView>(R.id.img_animation)
        imgAnimation.layoutParams.height = cellSize
        findViewById<ImageView>(
            R.id.img_animation
        ).layoutParams.width =
            cellSize
        saveBoardSize(boardSize)
    }

    /**
     * Deletes the game node after 1.5 s, using the id captured here, so the later change of
     * currentGameId in showGameResult does not affect it. It then writes both players' new ranking
     * points: this player gains winPoints and the opponent loses the same amount. Each entry is
     * written only when its points are above getRankingThreshold() and below 30000, and never for
     * an opponent called Guest.
     */
    fun postRankings() {
        val gameId = ActivityBaseNew.currentGameId
        Handler().postDelayed({
            ActivityBaseNew.rootRef2.child(gameId).removeValue()
        }, 1500L)
        val myNewPoints = getMyOnlinePoints() + winPoints.toInt()
        val opponentNewPoints = opponentGame.points - winPoints.toInt()
        val root = FirebaseDatabase.getInstance()
            .reference
        val myRanking = root.child(getGameInfo().id)
            .child("rankings-jun20")
            .child(getMyName())
        if (myNewPoints > getRankingThreshold() && myNewPoints < 30000) {
            myRanking.setValue(RankedPlayer(getMyName(), myNewPoints, getMyCountry()))
        }
        val opponentRanking = root.child(getGameInfo().id)
            .child("rankings-jun20")
            .child(opponentGame.userId)
        if (opponentNewPoints > getRankingThreshold() && opponentNewPoints < 30000 && opponentGame.userId != "Guest") {
            opponentRanking.setValue(RankedPlayer(opponentGame.userId, opponentNewPoints, opponentGame.country))
        }
    }

}
