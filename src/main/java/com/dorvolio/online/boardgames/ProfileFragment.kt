/*
 * Shows the player's profile screen: a set of menu rows (account, boost, avatar, stats, saved
 * games, invite) and a level progress display. onCreateView stores the host in the activity field,
 * and onViewCreated then calls bindMenuItems. bindMenuItems sets each row's title, icon and click
 * handler, then ends by drawing the experience progress through updateProfileView. onResume
 * rechecks the account notice and registers a rewarded-video listener; a completed video redraws
 * the progress. Several calls cast the host to ActivityBackground, and the avatar and skin code
 * also casts it to ActivityBaseNew.
 */
package com.dorvolio.online.boardgames

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dorvolio.online.boardgames.account.ActivityAccount
import com.dorvolio.online3d.classic.R

class ProfileFragment: Fragment(){
    /**
     * Assigned in onCreateView and read by getHostActivity and updateProfileView, so reading it
     * before onCreateView throws because it is lateinit.
     */
    lateinit var activity: Activity

    fun getHostActivity(): Activity{
        return activity
    }

    private fun bindMenuItems(){
        view?.findViewById<View>(ViewIds.item_account)?.let {view->
            view.findViewById<TextView>(ViewIds.txt_notification)?.let {
                // The notification badge is visible only while the host reports the user as not
                // registered.
                it.visibility = if ((view.context as ActivityBackground).isRegistered()) View.GONE else View.VISIBLE
            }
            view.findViewById<TextView>(ViewIds.txt_title)?.let {
                it.text = "Account"
            }
            view.findViewById<ImageView>(ViewIds.img_icon)?.let {
                it.setImageResource(R.drawable.ic_lock)
            }
            val listener = object: View.OnClickListener {
                override fun onClick(v: View) {
                    // The request code depends on registration state at click time. The result
                    // goes to the host activity, not to this fragment, because the call is made on
                    // getActivity().
                    val requestCode = if ((view.context as ActivityBackground).isRegistered()) 1313 else 4545
                    getActivity()?.startActivityForResult(Intent(view.context, ActivityAccount::class.java), requestCode)
                }
            }
            view.setOnClickListener(listener)
        }

        view?.findViewById<View>(ViewIds.item_boost)?.let {view ->
            view.findViewById<TextView>(ViewIds.txt_title)?.let {
                // This text is the value at bind time; updateProfileView rewrites it on every
                // refresh.
                it.text = "Boost level +" + (view.context as ActivityBackground).getPointsForNextLevel() + " EXP"
            }
            view.findViewById<ImageView>(ViewIds.img_icon)?.let {
                it.setImageResource(R.drawable.ic_boost)
            }
            // A shared singleton listener is used here; the outcome of the video is handled by the
            // listener set in onResume.
            view.setOnClickListener(BoostClickListener)
        }

        view?.findViewById<View>(ViewIds.item_avatar)?.let { view ->
            view.findViewById<TextView>(ViewIds.txt_title)?.let { it.text = "Avatar" }
            view.findViewById<ImageView>(ViewIds.img_icon)?.let {
                it.setImageResource((view.context as ActivityBackground).getAvatarTier())
            }
            val listener = object: View.OnClickListener {
                override fun onClick(v: View) {
                    (view.context as ActivityBaseNew).let {
                        // The callback saves the chosen avatar and redraws this row's icon, so the
                        // dialog needs no reference to the fragment's views.
                        it.showSkinDialog(it.getSkinList(), createAvatarCallback())
                    }
                }
            }
            view.setOnClickListener(listener)
        }

        view?.findViewById<View>(ViewIds.item_stats)?.let { view ->
            view.findViewById<TextView>(ViewIds.txt_title)?.let {
                it.text = "Stats"
            }
            view.findViewById<ImageView>(ViewIds.img_icon)?.let {
                it.setImageResource(R.drawable.ic_stats)
            }
            view.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(Intent(view.context, ActivityStats::class.java))
                }
            })
        }

        view?.findViewById<View>(ViewIds.item_saved_games)?.let { view ->
            view.findViewById<TextView>(ViewIds.txt_title)?.let {
                it.text = "Saved games"
            }
            view.findViewById<ImageView>(ViewIds.img_icon)?.let {
                it.setImageResource(R.drawable.ic_save)
            }
            view.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(Intent(view.context, ActivitySavedGames::class.java))
                }
            })
        }

        view?.findViewById<View>(ViewIds.item_invite)?.let { view ->
            view.findViewById<TextView>(ViewIds.txt_title)?.let {
                it.text = "Invite a friend"
            }
            view.findViewById<ImageView>(ViewIds.img_icon)?.let {
                it.setImageResource(R.drawable.ic_friend)
            }
            // getRecommendAction returns a function, and the second pair of parentheses invokes
            // it.
            view.setOnClickListener {
                (view.context as ActivityBackground).getRecommendAction()()
            }
        }
        // Progress is drawn only after the rows are bound, because updateProfileView rewrites the
        // boost row's title.
        reloadProfile()
    }


    private fun reloadProfile(){
        updateProfileView()
    }


    private fun updateProfileView(){
        val activity = (this.activity as ActivityBackground)
        val exp = activity.getInt2("myExp")
        val level = activity.getMyLevel()
        val expForNextLevel = activity.getExpForLevel(level + 1)
        // As an example, if level 3 starts at 100 EXP, level 4 at 300, and myExp is 250, then
        // offset is 150, range is 200 and expPercentage is 750.
        val offset = exp - activity.getExpForLevel(level)
        val range = expForNextLevel - activity.getExpForLevel(level)
        // Progress is scaled to 0..1000
        val expPercentage: Int = (offset.toDouble() / range * 1000).toInt()

        view?.findViewById<TextView>(ViewIds.txt_profile_exp)?.let {
            // The text shows progress within the current level rather than total EXP, for example
            // "150 / 200 EXP".
            it.text = "${offset} / ${range} EXP"
        }

        // Unlike the other lookups, this one needs view to be non-null, or it throws.
        view!!.findViewById<View>(ViewIds.item_boost).let { view ->
            view.findViewById<TextView>(ViewIds.txt_title)?.let {
                it.text = "Boost level +" + activity.getPointsForNextLevel() + " EXP"
            }
        }

        view?.findViewById<TextView>(ViewIds.txt_profile_level)?.let {
            it.text = "Level: " + activity.getMyLevel().toString()
        }

        activity.showCurrentTopic()

        view.let {
            val levelUpIndicator = it?.findViewById<ProgressBar>(ViewIds.progressbar_profile)
            // On each refresh the bar animates from 0 up to expPercentage. It appears full only if
            // the bar's maximum matches the 0..1000 scale.
            val anim: ObjectAnimator = ObjectAnimator.ofInt(levelUpIndicator, "progress", *intArrayOf(0, expPercentage))
            anim.interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
            anim.duration = 3000
            anim.start()
        }
    }

    /**
     * As an object it holds no fragment state and only asks for a video; the onResume listener
     * handles the reward.
     */
    internal object BoostClickListener: View.OnClickListener{
        override fun onClick(v: View) {
            ActivityBaseNew.interstitialAds?.showVideoAd()
        }
    }


    override fun onResume() {
        super.onResume()
        //Set notification visibility of account
        view?.findViewById<View>(ViewIds.item_account)?.let {view->
            view.findViewById<TextView>(ViewIds.txt_notification)?.let {
                // The same rule as in bindMenuItems, rechecked on every resume so the badge
                // reflects the current registration state after returning to this screen.
                AppUtilsKt.setVisibleOrGone(it, !(getHostActivity() as ActivityBackground).isRegistered())
            }
        }

        // The video is loaded before the listener is attached. On completion, watchedVideos is
        // incremented and getPointsForNextLevel is passed to showMenuStatus. Otherwise only a
        // toast is shown.
        ActivityBaseNew.interstitialAds?.loadVideoAd()
        ActivityBaseNew.interstitialAds?.setVideoAdListener {
            if (it){
                (getHostActivity() as ActivityBackground).incrementInt("watchedVideos", 1)
                (getHostActivity() as ActivityBackground).showMenuStatus((getHostActivity() as ActivityBackground).getPointsForNextLevel())
                // Redraws the bar and the boost title so they reflect the EXP just granted.
                updateProfileView()
                (getHostActivity() as ActivityBackground).syncMissions()
            }
            else{
                Toast.makeText(getHostActivity(), "Video not completed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Casting to ActivityBackground throws ClassCastException if the fragment is hosted
        // elsewhere. The host is stored here, before the view exists, so later methods can use it.
        this.activity = getActivity() as ActivityBackground
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs here instead of in onCreateView because it looks rows up through the
        // fragment's view, which is set only after onCreateView returns.
        bindMenuItems()
    }

    /**
     * The returned closure saves the avatar under "myAvatar", reloads the icon from getAvatarTier,
     * and updates the host's shop icon.
     */
    fun createAvatarCallback(): (avatar: String)->Unit {
        val callback = fun (avatar: String){
            (getHostActivity() as ActivityBaseNew).saveString("myAvatar", avatar)
            view?.findViewById<View>(ViewIds.item_avatar)?.let {
                it.findViewById<ImageView>(ViewIds.img_icon)?.let {
                    it.setImageResource((getHostActivity() as ActivityBackground).getAvatarTier())
                }
            }
            (getHostActivity() as ActivityBackground).updateShopIcon()
        }
        return callback
    }

}
