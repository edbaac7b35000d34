/*
 * Header bar for a two-player game: shows each player's icon, name, flag, points and color label,
 * dims the side not on turn, and runs a per-turn clock. startClock drives a CountDownTimer, which
 * reports a timeout to the ActivityGame, and an ObjectAnimator, which drains the active player's
 * ProgressBar; stopTimer and showGameResult end that clock. player1turn, timer, timerRunning and
 * animation are shared by these methods. player1turn together with the activity's isPlayer2Role
 * decides whether the current turn is the local side's. Construction needs an ActivityBaseNew
 * context, and the clock methods need an ActivityGame.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.ActivityGame
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online.boardgames.GameResourcesKt.getMemoryAccentColor
import com.dorvolio.online.boardgames.GameResourcesKt.getMemoryHighlightColor
import com.dorvolio.online.boardgames.GameResourcesKt.getPlayer1Icon
import com.dorvolio.online.boardgames.GameResourcesKt.getPlayer1Name
import com.dorvolio.online.boardgames.GameResourcesKt.getPlayer2Icon
import com.dorvolio.online.boardgames.GameResourcesKt.getPlayer2Name
import com.dorvolio.online.boardgames.AppUtilsKt.setRoundedBackground
import com.dorvolio.online.boardgames.AppUtilsKt.setVisibleOrGone
import com.dorvolio.online3d.classic.R

class TopField : LinearLayout {
   /**
    * Starts as an empty animator so the isRunning checks work before the first clock; startClock
    * replaces it each turn.
    */
   var animation = ObjectAnimator()
   var player1turn = true
   var timer : CountDownTimer? = null
   /**
    * Cleared before or around a cancel so that an onFinish already queued does not report a
    * timeout.
    */
   var timerRunning = false
   /**
    * Returns 0 ms when the turn is the local side's and 4000 ms otherwise. Example: with
    * isPlayer2Role true and player1turn true the result is 4000, so a 30000 ms turn runs for 34000
    * ms.
    */
   fun getOpponentExtraTime(): Long{
      val player2role = (context as ActivityGame).isPlayer2Role()
      if ((player1turn && !player2role) || (!player1turn && player2role)) {
         return 0
      }else{
         return 4000
      }
   }

   fun getTimeAnimation(): ObjectAnimator {
      return animation
   }

   constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context,
      attrs,
      defStyleAttr
   )
   {
      // Inflates the layout into this view itself, so every findViewById below searches the
      // inflated children.
      View.inflate(getContext(), R.layout.topfield,this)
      val p1Background = findViewById<View>(ViewIds.v_p1_background)
      setRoundedBackground(p1Background,6,R.color.darkBlack,45,R.color.white)
      val p2Background = findViewById<View>(ViewIds.v_p2_background)
      setRoundedBackground(p2Background,6,R.color.darkBlack,45,R.color.white)

      // Called with all defaults, which read the game id through a cast of the context to
      // ActivityBaseNew.
      updatePlayers()
   }
   constructor(context: Context) : this(context,null)
   constructor(context: Context, attrs: AttributeSet?) : this(context,attrs, 0)

   /**
    * Defaults are computed on each call from the current game id. A null flag, points or highlight
    * leaves that view as it was, so earlier values persist across calls.
    */
   fun updatePlayers(
      p1Icon: Int = R.drawable.ic_profile,
      p1Color: Int = getPlayer1Icon((context as ActivityBaseNew).getGameInfo().id),
      p1Name: String = getPlayer1Name((context as ActivityBaseNew).getGameInfo().id),
      p1flag: Int? = null,
      p1points: String? = null,
      p2Icon: Int = R.drawable.ic_profile,
      p2Color: Int = getPlayer2Icon((context as ActivityBaseNew).getGameInfo().id),
      p2Name: String = getPlayer2Name((context as ActivityBaseNew).getGameInfo().id),
      p2flag: Int? = null,
      p2points: String? = null,
      p1highlight: Int? = getMemoryHighlightColor((context as ActivityBaseNew).getGameInfo().id),
      p2highlight: Int? = getMemoryAccentColor((context as ActivityBaseNew).getGameInfo().id)
   ) {
      findViewById<ImageView>(ViewIds.img_player1).setImageResource(p1Icon)
      findViewById<ImageView>(ViewIds.img_player2).setImageResource(p2Icon)
      this@TopField.findViewById<TextView>(ViewIds.txt_player1).text = p1Name
      if(p1flag != null) {
         this@TopField.findViewById<ImageView>(ViewIds.img_flag_player1).setImageResource(p1flag)
         this@TopField.findViewById<ImageView>(ViewIds.img_flag_player1).visibility = VISIBLE
      }
      if(p2flag != null) {
         this@TopField.findViewById<ImageView>(ViewIds.img_flag_player2).setImageResource(p2flag)
         this@TopField.findViewById<ImageView>(ViewIds.img_flag_player2).visibility = VISIBLE
      }
      if(p1points != null) {
         // Points are wrapped in parentheses, e.g. "12" becomes "(12)".
         this@TopField.findViewById<TextView>(ViewIds.txt_points_player1).text = "("+p1points+")"
      }
      if(p2points != null) {
         this@TopField.findViewById<TextView>(ViewIds.txt_points_player2).text = "("+p2points+")"
      }
      if(p1highlight != null){
         val p1Background = findViewById<ImageView>(ViewIds.img_player1)
         setRoundedBackground(p1Background,6,R.color.darkBlack,100,p1highlight)
      }
      if(p2highlight != null){
         val p2Background = findViewById<ImageView>(ViewIds.img_player2)
         setRoundedBackground(p2Background,6,R.color.darkBlack,100,p2highlight)
      }
      this@TopField.findViewById<TextView>(ViewIds.txt_player2).text = p2Name
      // The color arguments are drawable resource ids, applied as backgrounds of the color label
      // TextViews.
      findViewById<TextView>(ViewIds.img_color_player1).background = ContextCompat.getDrawable(context, p1Color)
      findViewById<TextView>(ViewIds.img_color_player2).background = ContextCompat.getDrawable(context, p2Color)
   }
   /**
    * Shows a floating +N in green or -N in red. After 700 ms it fades and shrinks to zero while
    * sliding 300 px left for player 2, or 300 px right for any other number. Example: (2, 5,
    * false) shows red "-5" and moves it to -300.
    */
   fun showPointsChange(playerNumber: Int, points: Int, increase: Boolean) {
      findViewById<TextView>(ViewIds.txt_point_animator).alpha = 1.0f
      val sign: String
      val color: Int
      val translationX: Float
      if(increase) {
         sign = "+"
         color = R.color.green
      } else {
         sign = "-"
         color = R.color.red
      }
      translationX = if(playerNumber == 2) {
         -300.0f
      } else {
         300.0f
      }
      findViewById<TextView>(ViewIds.txt_point_animator).setTextColor(ContextCompat.getColor(context, color))
      findViewById<TextView>(ViewIds.txt_point_animator).text = sign + points
      // Restores full scale, because the previous call's fade leaves the label at scale 0.
      findViewById<TextView>(ViewIds.txt_point_animator).animate().scaleX(1.0f).scaleY(1.0f)
      // Handler() binds to the calling thread's Looper, so this must be called from a thread that
      // has one.
      Handler().postDelayed(Runnable {
         findViewById<TextView>(ViewIds.txt_point_animator).animate().alpha(0.0f).translationX(translationX).scaleX(0.0f).scaleY(0.0f).setListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
               // Resets only the offset; alpha and scale are restored at the start of the next
               // call.
               findViewById<TextView>(ViewIds.txt_point_animator).translationX = 0.0f
            }
            override fun onAnimationStart(animation: Animator) {
            }
         })
      }, 700)
   }
   fun hidePlayer2Content() {
      findViewById<TextView>(ViewIds.img_color_player1).setTextColor(ContextCompat.getColor(context,R.color.darkBlack))
      // INVISIBLE hides the second player's content but keeps its layout space.
      findViewById<ConstraintLayout>(ViewIds.player2content).visibility = INVISIBLE
   }

   /**
    * Hides both clocks and undims both sides. It colors the winner green and the loser red, or
    * both orange for any other side value, then stops the timer and animation. The safe calls skip
    * views that findViewById does not find.
    */
   fun showGameResult(gameWinner: PlayerSide, viewPlayer: Pair<Int, Int>? = null) {
      findViewById<ProgressBar>(ViewIds.pbTimep1)?.visibility = GONE
      findViewById<ProgressBar>(ViewIds.pbTimep2)?.visibility = GONE
      findViewById<ConstraintLayout>(ViewIds.player1content)?.alpha = 1f
      findViewById<ConstraintLayout>(ViewIds.player2content)?.alpha = 1f
      when(gameWinner) {
         PlayerSide.PLAYER1 -> {
            findViewById<View>(ViewIds.v_p1_background)?.let { setRoundedBackground(it,6,R.color.darkBlack,45,R.color.winningGreen) }
            findViewById<View>(ViewIds.v_p2_background)?.let { setRoundedBackground(it,6,R.color.darkBlack,45,R.color.losingRed) }
         }
         PlayerSide.PLAYER2 -> {
            findViewById<View>(ViewIds.v_p2_background)?.let { setRoundedBackground(it,6,R.color.darkBlack,45,R.color.winningGreen) }
            findViewById<View>(ViewIds.v_p1_background)?.let { setRoundedBackground(it,6,R.color.darkBlack,45,R.color.losingRed) }
         }
         else -> {
            findViewById<View>(ViewIds.v_p1_background)?.let { setRoundedBackground(it,6,R.color.darkBlack,45,R.color.light_orange) }
            findViewById<View>(ViewIds.v_p2_background)?.let { setRoundedBackground(it,6,R.color.darkBlack,45,R.color.light_orange) }
         }
      }
      timer?.cancel()
      timerRunning = false
      // Dropping the reference means the next startClock has no old timer to cancel.
      timer = null
         if (animation.isRunning()) {
            // Listeners are removed before cancel so none of them reacts to the cancellation.
            animation.removeAllListeners()
            animation.cancel()
         }
   }

   fun setCounts(p1count: String, p2count: String) {
      findViewById<TextView>(ViewIds.img_color_player1).text = p1count
      findViewById<TextView>(ViewIds.img_color_player2).text = p2count
   }
   /**
    * Only player 1's label is toggled and recolored; player 2's label stays as it is.
    */
   fun setColorLabelHighlight(highlight: Boolean) {

      setVisibleOrGone(findViewById<TextView>(ViewIds.img_color_player1),highlight)
      findViewById<TextView>(ViewIds.img_color_player1).setTextColor(ContextCompat.getColor(context,R.color.darkBlack))
   }
   /**
    * Runs a clock of time plus getOpponentExtraTime ms. The active side's bar animates from 1000
    * down to 0 over that span while the other bar is reset to 1000. With showPlayer false,
    * player1turn is still updated but the dimming of setTurn is skipped.
    */
   fun startClock(player1turn: Boolean, time: Long, showPlayer: Boolean = true) {
      findViewById<ProgressBar>(ViewIds.pbTimep1).visibility = VISIBLE
      findViewById<ProgressBar>(ViewIds.pbTimep2).visibility = VISIBLE
      this.player1turn = player1turn
      if(showPlayer){
         setTurn(player1turn)
      }
      if (animation.isRunning()) {
         animation.removeAllListeners()
         animation.cancel()
      }

      if (player1turn) {
         animation = ObjectAnimator.ofInt(this.findViewById<ProgressBar>(ViewIds.pbTimep1), "progress", 1000, 0)
         findViewById<ProgressBar>(ViewIds.pbTimep2).progress = 1000
      } else {
         animation = ObjectAnimator.ofInt(this.findViewById<ProgressBar>(ViewIds.pbTimep2), "progress", 1000, 0)
         findViewById<ProgressBar>(ViewIds.pbTimep1).progress = 1000
      }

      // Uses the player1turn just set, so the extra time depends on the new turn.
      var timeForAnimation = time+getOpponentExtraTime()

      // timerRunning is set true again right after, so only the new timer can report a timeout.
      if (timer != null) {
         timer?.cancel()
      }

      timerRunning = true
      // Ticks once per second; millisUntilFinished counts down from timeForAnimation.
      timer = object : CountDownTimer(timeForAnimation, 1000) {
         override fun onTick(millisUntilFinished: Long) {
            // clock sound during the last 8 seconds
            if(millisUntilFinished <= 8000) {
               // Warns only on the local side's turn, the same case in which getOpponentExtraTime
               // returns 0.
               if (shouldWarnClock()){
                  (context as ActivityGame).playSound("clock")
               }
            }
         }

         override fun onFinish() {
            // Reports the side opposite the one whose clock ran out. It reads player1turn at
            // finish time, not at start.
            if(timerRunning) {
               (context as ActivityGame).onTimeOver(
                  if(this@TopField.player1turn) PlayerSide.PLAYER2
                  else PlayerSide.PLAYER1
               )
            }
         }
      }
         .apply {
         start()
      }

      // Same duration as the timer, so the bar reaches 0 as the countdown ends.
      animation.duration = timeForAnimation
      animation.interpolator = DecelerateInterpolator()
      animation.start()
   }

   fun shouldWarnClock(): Boolean {
      // True when player 1 is on turn outside the player 2 role, or player 2 is on turn inside it.
      if(((context as ActivityGame).isPlayer2Role() && !player1turn) || (!(context as ActivityGame).isPlayer2Role() && player1turn)) {
         return true
      }
      return false
   }
   /**
    * The difficulty name goes through p2points, so it appears in parentheses. Colors and
    * highlights keep their game defaults.
    */
   fun setupComputerOpponent() {
      updatePlayers(
         p1Icon = ((context as ActivityGame).getAvatarTier()),
         p1Name = "You",
         p2Icon = R.drawable.ic_cpu,
         p2Name = "CPU",
         p2points = (context as ActivityGame).getDifficultyName()
      )
   }

   fun getPlayer1Name(): String
   {
      // Returns what the label currently shows, i.e. the name from the last updatePlayers call.
      return findViewById<TextView>(ViewIds.txt_player1).text.toString()
   }

   fun getPlayer2Name(): String{
      return findViewById<TextView>(ViewIds.txt_player2).text.toString()
   }

   /**
    * Clears timerRunning so a finish already queued is ignored; the progress bar animation is not
    * cancelled here.
    */
   fun stopTimer() {
      timerRunning = false
      timer?.cancel()
   }
   /**
    * Also sets player1turn, so later timeout and warning checks follow this value.
    */
   fun setTurn(turn1: Boolean) {
      if(turn1) {
         player1turn = true
         findViewById<ConstraintLayout>(ViewIds.player1content).alpha = 1f
         findViewById<ConstraintLayout>(ViewIds.player2content).alpha = 0.5f
      } else {
         player1turn = false
         findViewById<ConstraintLayout>(ViewIds.player2content).alpha = 1f
         findViewById<ConstraintLayout>(ViewIds.player1content).alpha = 0.5f
      }
   }

}
