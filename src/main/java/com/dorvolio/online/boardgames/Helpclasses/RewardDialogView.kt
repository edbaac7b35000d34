/*
 * Builds a custom dialog whose content view is this LinearLayout, and sets that one dialog up as a
 * plain message, a game result or a two-button choice. Callers first fill it with one of the show*
 * methods and then call showDialog. showDialog shows the dialog and, only when the rewards section
 * has been made visible, animates the experience bar from the from, to and bonus values that
 * showGameResult stored. Every method looks views up through one lazily built id cache. A dismiss
 * action set through setOnDismissAction runs once and then swaps itself for a listener that does
 * nothing.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R
import com.plattysoft.leonids.ParticleSystem

/**
 * The view is both the dialog's content and its controller, so each instance owns exactly one
 * Dialog.
 */
class RewardDialogView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    /**
     * showDialog and the star effect cast this to Activity, so those paths need an Activity
     * context.
     */
    internal var context: Context

    /**
     * Created once in init and reused by every show and dismiss method.
     */
    private val dialog: Dialog

    /**
     * nextLevel, from, to and bonus are written by showGameResult and read later by showDialog
     * through updateRewardProgress; until then they stay 0.
     */
    internal var nextLevel: Int = 0
    internal var from: Int = 0
    internal var to: Int = 0
    internal var extraExp: Int = 0
    internal var bonus: Int = 0

    /**
     * Maps a view id to the result of findViewById; a null result is stored, and the next call
     * looks it up again.
     */
    private var viewCache: HashMap<Int, View?>? = null


    init {
        this.context = context

        // Passing this as the root attaches the inflated children to this layout, so findViewById
        // on this view finds them.
        LayoutInflater.from(this.context).inflate(R.layout.dialog_new, this)
        dialog = Dialog(this.context, R.style.DialogStyle)
        dialog.setContentView(this)
        // A transparent window background leaves only the inflated layout visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    // Looks a view up once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> find(id: Int): T {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // uses the result.
        return view as T
    }


    /**
     * A drop in experience (to below from) or a to of exactly 1000 counts as a level-up. The label
     * then pulses, the reward for nextLevel is shown, and the bar runs to 1000. For example, from
     * 800 and to 150 animates 800 to 1000 with the level-up text, while from 200 and to 600 shows
     * "Level N" and animates 200 to 600.
     */
    private fun updateRewardProgress(from: Int, to: Int, bonus: Int) {
        var to = to
        if (bonus > 0) {
            find<TextView>(ViewIds.txt_dailybonus).visibility = View.VISIBLE
            find<TextView>(ViewIds.txt_dailybonus).text = context.getString(R.string.daily_game_bonus) + bonus + " EXP"
        }
        if (to >= from && to != 1000) {
            find<TextView>(ViewIds.txt_nextLevel).text = context.getString(R.string.level) + " " + nextLevel.toString()
        } else {
            find<TextView>(ViewIds.txt_nextLevel).text = context.getString(R.string.level_up)
            to = 1000
            setReward(nextLevel)
            val anim = AlphaAnimation(0.1f, 1.0f)
            anim.duration = 400
            anim.startOffset = 200
            anim.repeatMode = Animation.REVERSE
            anim.repeatCount = Animation.INFINITE
            find<TextView>(ViewIds.txt_nextLevel).startAnimation(anim)
        }

        // This check runs after any level-up change to `to`. From 0 and to 0 takes the normal
        // branch above and then hides the whole rewards block without animating.
        if (from == 0 && to == 0) {
            find<ConstraintLayout>(ViewIds.ll_rewards).visibility = View.GONE
        } else {
            // ObjectAnimator calls the bar's setProgress over 3 seconds, easing toward the end.
            val progressAnimator = ObjectAnimator.ofInt(find<View>(ViewIds.pb_reward) as ProgressBar, "progress", from, to)
            progressAnimator.interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
            progressAnimator.duration = 3000
            progressAnimator.start()
        }
    }

    /**
     * The unlock text is always set. Only the listed levels make the reward row visible and pick
     * an avatar; any other level leaves the row as the layout or an earlier call left it.
     */
    private fun setReward(level: Int) {
        find<TextView>(ViewIds.txtNewSkin).text = "You have unlocked a new avatar"

        when (level) {
            2 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_avatar)
            }
            4 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_redhead)
            }
            5 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_india)
            }
            6 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_clown)
            }
            7 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_old)
            }

            8 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_santa)
            }
            10 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_pirate)
            }
            12 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_pumpkin)
            }
            14 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_alien)
            }
            16 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_ninja)
            }
            20 -> {
                find<LinearLayout>(ViewIds.llReward).visibility = View.VISIBLE
                find<ImageView>(ViewIds.imgReward).setImageResource(R.drawable.ic_avatar_robot)
            }

        }

    }


    fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * The listener clears itself after running, so the action fires on the first dismissal only,
     * unless it is set again.
     */
    fun setOnDismissAction(action: () -> Unit) {
        dialog.setOnDismissListener {
            action()
            clearDismissListener()
        }
    }

    /**
     * A null subMessage leaves the sub-message view as it was. The negative button is hidden, and
     * OK only dismisses.
     */
    fun showMessage(title: String, message: String, subMessage: String?) {
        find<TextView>(ViewIds.txtTitle).text = title
        find<TextView>(ViewIds.txtMessage).text = message

        if (subMessage != null) {
            find<TextView>(ViewIds.txtSubMessage).visibility = View.VISIBLE
            find<TextView>(ViewIds.txtSubMessage).text = subMessage
        }

        find<Button>(ViewIds.btnNegative).visibility = View.GONE
        find<Button>(ViewIds.btnPositive).apply {
            text = context.getString(R.string.ok)
            setOnClickListener {
                dialog.dismiss()
            }
        }
        find<TextView>(ViewIds.txtTitle).setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(context, R.color.light_orange))
    }

    /**
     * The experience values must come through here before showDialog, because making ll_rewards
     * visible is what makes showDialog start the bar animation. A null crownImage keeps the
     * crowns' layout images.
     */
    fun showGameResult(title: String, subMessage: String? = null, message: String? = null,
                       frontMessage: String, frontColor: Int, crownImage: Int? = null,
                       from: Int, to: Int, extraExp: Int, bonus: Int, nextLevel: Int, withStars: Boolean, rewardExp: Int? = null) {

        this.from = from
        this.to = to
        this.extraExp = extraExp
        this.bonus = bonus
        this.nextLevel = nextLevel

        rewardExp?.let {
            find<TextView>(ViewIds.txt_reward).visibility = View.VISIBLE
            find<TextView>(ViewIds.txt_reward).text = "Game reward: +" + rewardExp + " EXP"
        }
        find<LinearLayout>(ViewIds.llButtons).visibility = View.VISIBLE
        find<TextView>(ViewIds.txtMessage).text = message

        if (subMessage != null) {
            find<TextView>(ViewIds.txtSubMessage).visibility = View.VISIBLE
            find<TextView>(ViewIds.txtSubMessage).text = subMessage
        }

        find<ImageView>(ViewIds.imgLeftCrown).visibility = View.VISIBLE
        find<ImageView>(ViewIds.imgRightCrown).visibility = View.VISIBLE


        crownImage?.let {
            find<ImageView>(ViewIds.imgLeftCrown).setImageResource(it)
            find<ImageView>(ViewIds.imgRightCrown).setImageResource(it)
        }

        find<Button>(ViewIds.btnNegative).visibility = View.GONE
        find<Button>(ViewIds.btnPositive).apply {
            text = context.getString(R.string.ok)
            visibility = View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
            }
        }

        find<ConstraintLayout>(ViewIds.ll_rewards).visibility = View.VISIBLE

        val anim = AlphaAnimation(0.1f, 1.0f)
        anim.duration = 400
        anim.startOffset = 200
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        find<TextView>(ViewIds.txtFrontMsg).run {
            visibility = View.VISIBLE
            text = frontMessage
            setTextColor(frontColor)
            startAnimation(anim)
        }
        find<TextView>(ViewIds.txtTitle).text = title
        find<TextView>(ViewIds.txtTitle).setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(context, R.color.light_orange))

        if (withStars) {
            // The stars start 350 ms later, once the dialog is on screen. The no-argument Handler
            // posts to the looper of the calling thread, and the particle system needs the context
            // to be an Activity.
            Handler().postDelayed({
                ParticleSystem(context as Activity, 50, R.drawable.ic_star_small, 2500).apply {
                    setSpeedRange(0.2f, 0.5f)
                    oneShot(find<TextView>(ViewIds.txtTitle), 45)
                }
            }, 350)
        }
    }

    /**
     * The negative button only dismisses. The positive button runs the action and does not dismiss
     * by itself, and a null action makes it do nothing. A null message hides the message view,
     * while a null subMessage leaves it untouched.
     */
    fun showChoice(title: String, message: String?, subMessage: String?, negativeText: String?, positiveText: String?, action: (() -> Unit)?) {
        subMessage?.let {
            find<TextView>(ViewIds.txtSubMessage).run {
                visibility = View.VISIBLE
                text = subMessage
            }
        }
        message?.let {
            find<TextView>(ViewIds.txtMessage).run {
                visibility = View.VISIBLE
                text = message
            }
        } ?: run {
            find<TextView>(ViewIds.txtMessage).visibility = View.GONE
        }

        find<Button>(ViewIds.btnNegative).apply {
            text = negativeText
            setOnClickListener {
                dialog.dismiss()
            }
        }

        find<Button>(ViewIds.btnPositive).apply {
            text = positiveText
            setOnClickListener(ActionClickListener(action))
        }

        find<TextView>(ViewIds.txtTitle).run {
            text = title
            setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(this@RewardDialogView.context, R.color.light_orange))
        }
    }

    /**
     * A no-op listener replaces the old one, so a later dismissal runs no stale action.
     */
    fun clearDismissListener() {
        dialog.setOnDismissListener(NoOpDismissListener)
    }

    /**
     * Returns the save-game checkbox state, which showGameSummary lets the user toggle by tapping
     * the whole summary row.
     */
    fun isSaveGameChecked(): Boolean {
        return find<AppCompatCheckBox>(ViewIds.checkbox_save_game)?.isChecked
                ?: false
    }

    /**
     * The dialog is shown before the bar animates, so the 3-second animation is visible. The
     * rewards check still runs when the activity is finishing and the dialog was not shown.
     */
    fun showDialog() {
        if (!(context as Activity).isFinishing)
            dialog.show()
        if (find<ConstraintLayout>(ViewIds.ll_rewards).visibility == View.VISIBLE)
            updateRewardProgress(from, to, bonus)
    }

    /**
     * The shadow takes the same color, but every show* method resets the shadow to light orange,
     * so call this after them.
     */
    fun setTitleColor(color: Int) {
        find<TextView>(ViewIds.txtTitle).setTextColor(color)
        find<TextView>(ViewIds.txtTitle).setShadowLayer(15f, 0f, 0f, color)
    }

    fun showGameSummary() {
        find<LinearLayout>(ViewIds.ll_game_summary)?.visibility = View.VISIBLE
        // A tap anywhere on the summary row flips the checkbox, not just on the box itself.
        find<LinearLayout>(ViewIds.ll_game_summary)?.setOnClickListener {
            find<AppCompatCheckBox>(ViewIds.checkbox_save_game).run {
                this.isChecked = !this.isChecked
            }
        }
    }

    /**
     * One shared stateless instance serves every dialog.
     */
    private object NoOpDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // do nothing
        }
    }

    /**
     * Holds a nullable action so that a positive button with no action is a harmless no-op.
     */
    private class ActionClickListener(val action: (() -> Unit)?) : View.OnClickListener {
        override fun onClick(v: View) {
            action?.invoke()
        }
    }
}
