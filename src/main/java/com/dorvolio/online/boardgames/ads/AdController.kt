package com.dorvolio.online.boardgames.ads

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * The interstitial and the rewarded video of the whole process. Requests are non-personalized
 * ("npa") when the player did not consent to personalized ads.
 */
class AdController {
    private lateinit var activity: Activity
    private lateinit var interstitial: InterstitialAd
    private lateinit var rewardedId: String
    private var rewardedAd: RewardedAd? = null
    private var personalized = true
    private var videoAdListener: ((Boolean) -> Unit)? = null

    fun initialize(activity: Activity, interstitialId: String, rewardedId: String, personalized: Boolean) {
        this.activity = activity
        this.rewardedId = rewardedId
        this.personalized = personalized
        interstitial = InterstitialAd(activity)
        interstitial.setAdUnitId(interstitialId)
        loadInterstitial()
        loadVideoAd()
    }

    private fun buildRequest(): AdRequest {
        val builder = AdRequest.Builder()
        if (!personalized) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    fun loadInterstitial() {
        if (!interstitial.isLoaded) interstitial.loadAd(buildRequest())
    }

    fun showAd() {
        if (interstitial.isLoaded) interstitial.show()
    }

    /** A rewarded ad is shown once, so a new one is loaded unless one is waiting. */
    fun loadVideoAd() {
        if (rewardedAd?.isLoaded == true) return
        rewardedAd = RewardedAd(activity, rewardedId).apply { loadAd(buildRequest(), RewardedAdLoadCallback()) }
    }

    fun isAdReady() = rewardedAd?.isLoaded == true

    /** The listener is told, when the video closes, whether it was watched to the end. */
    fun setVideoAdListener(listener: (Boolean) -> Unit) {
        videoAdListener = listener
    }

    fun showVideoAd() {
        var watched = false
        rewardedAd?.show(activity, object : RewardedAdCallback() {
            override fun onUserEarnedReward(reward: RewardItem) {
                watched = true
            }

            override fun onRewardedAdClosed() {
                videoAdListener?.invoke(watched)
            }
        })
    }
}
