package com.dorvolio.online.boardgames.ads

import android.app.Activity

/**
 * Holds the activity the rewarded ads were set up with, until that activity is destroyed.
 */
class RewardedAds {
    private var activity: Activity? = null

    fun initialize(activity: Activity) {
        this.activity = activity
    }

    fun release() {
        activity = null
    }
}
