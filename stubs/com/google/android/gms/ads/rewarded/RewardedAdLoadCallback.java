// Stand-in for AdMob's RewardedAdLoadCallback: never told anything, as no ad loads.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
}
