// Stand-in for AdMob's AdMobAdapter: names the network that takes the "npa" extras of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
