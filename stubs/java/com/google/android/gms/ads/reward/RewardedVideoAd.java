// Stand-in for the Google Mobile Ads rewarded video type: no members are called.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
