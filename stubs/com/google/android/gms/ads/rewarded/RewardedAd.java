// Stand-in for AdMob's RewardedAd: loads nothing; a video shown ends only when a test calls RewardedAd.finishVideo.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static RewardedAdCallback showing;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is drawn; the video stays open until a test's call to finishVideo. */
    public void show(Activity activity, RewardedAdCallback callback) {
        showing = callback;
    }

    /** For tests: the video being shown ends, watched to the end (reward earned) or not, and closes. */
    public static void finishVideo(boolean watched) {
        RewardedAdCallback callback = showing;
        showing = null;
        if (callback == null) return;
        if (watched) callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
