/*
 * Holds one static rewarded video ad reference behind a getter, next to a static show entry point
 * that takes a context and an ad listener.
 */
package kc.app.reader.utils;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class ChapterRewarded {

    private static RewardedVideoAd mRewardedVideoAd;

    public static RewardedVideoAd getmRewardedVideoAd() {
        return mRewardedVideoAd;
    }

    public static void ShowAds(final Context context, final RewardedVideoAdListener adsListener) {
    }
}
