package com.dorvolio.online.boardgames

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.dorvolio.online.boardgames.Helpclasses.GameResult
import com.dorvolio.online.boardgames.Helpclasses.RewardDialogView
import com.dorvolio.online.boardgames.Helpclasses.SavedGame
import com.dorvolio.online3d.classic.R

/**
 * The hidden helpers are plain Runnable and listener classes handed to dialogs, animators and
 * views, so each keeps its own references.
 */
class ActivityGame : ActivityBaseNew() {
    internal class DeferredSaveRunnable(private val key: String?) : Runnable {
        override fun run() {
            ActivityBaseNew.getDatabase().b(key).f()
        }
    }

    /**
     * Once the animation ends, the image is cleared and alpha is reset to 1 so the view starts the
     * next animation fully opaque. The view must be non-null, or the !! throws here.
     */
    class AnimationEndResetListener(private val view: ImageView?) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            view!!.setImageResource(android.R.color.transparent)
            view.alpha = 1f
        }
    }

    /**
     * The four choice listeners send 10 + index when flag is set and 20 + index otherwise, with
     * index 0..3. For example, the third choice with flag false sends 22.
     */
    internal class ChoiceOneClickListener(private val callback: (Int) -> Unit, private val flag: Boolean, private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            if (flag) {
                callback(10)
            } else {
                callback(20)
            }
            // Dismissal comes after the callback, so the callback still runs while the dialog is
            // showing.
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

    internal inner class GameOverCloseAction(private val result: GameResult) : () -> Unit {
        override fun invoke() = onGameClosed()

        fun onGameClosed() {
            finishGame()
            // finishGame always runs first. The rating prompt follows only for a win outside an
            // online ranked game.
            if (!isOnlineRankedGame) {
                if (result === GameResult.WIN) {
                    askToRateApp()
                }
            }
        }

    }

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
                // Experience and progress are read before any addExp call, so the dialog can
                // animate from the old values to the new ones.
                val start = getInt("myExp")
                val startProgress = levelProgress.toInt()
                // The returned flag alone decides whether bonusExp is added and reported as the
                // bonus.
                val levelUp = initSearchListeners()
                val startLevel = getLevelForExp(start)
                var bonusAward = 0
                if (levelUp) {
                    addExp(bonusExp)
                    bonusAward += bonusExp
                }
                // Every win adds this base award, and the same value is passed as the dialog's
                // last argument.
                addExp(maxCellSizeForDifficulty)
                incrementInt("${difficultyName}Win", 1)
                val endProgress = levelProgress.toInt()
                // The dialog receives startLevel + 1, so a level of 0 from getLevelForExp is
                // passed as 1.
                dialog.showGameResult(getString(R.string.game_over), null,
                        text ?: getString(R.string.you_won),
                        "", Color.parseColor("#00FF00"), R.drawable.ic_crown2,
                        startProgress, endProgress, 0,
                        bonusAward,
                        startLevel + 1, true, maxCellSizeForDifficulty)
                playSound("win")
            } else if (result === GameResult.LOSE) {
                dialog.showGameResult(getString(R.string.game_over), null,
                        text ?: getString(R.string.computer) + " " + getString(R.string.won),
                        "", Color.parseColor("#00FF00"), null,
                        0, 0, 0, 0, 0, false, 1)
                playSound("lose")
            }
            // These counters, the date and the mission sync update for every result, including
            // draws, even when the dialog is not shown.
            incrementInt("myAIGames", 1)
            incrementInt("totalGamesPlayed", 1)
            saveString("lastGame", getDateKey())
            syncMissions()
            // Showing a dialog on a finishing activity raises a window token error.
            if (!activity.isFinishing) {
                dialog.showDialog()
            }
        }
    }

    internal class SaveGameAction(private val list: MutableList<*>, private val game: ActivityGame,
                                  dialog: RewardDialogView, private val result: GameResult) : () -> Unit {
        override fun invoke() {
            addSavedGame()
        }

        private fun addSavedGame() {
            game.saveLatestGame(SavedGame(
                    game.activePlayer,
                    game.createActivePlayer(),
                    game.todayDate,
                    game.isPlayer2Role, result,
                    game.currentGame.moves, list))
        }
    }

    internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

}
