// Stand-in for AdMob's RewardedAdCallback: told when the viewer earned the reward and when the video closed.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
