// Stand-in for AppLovin MAX's MaxRewardedAdListener: MaxAdListener plus the reward callback, which
// comes before onAdHidden.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    /** Deprecated in the SDK; the stand-in never calls it. */
    @Deprecated
    void onRewardedVideoStarted(MaxAd ad);

    /** Deprecated in the SDK; the stand-in never calls it. */
    @Deprecated
    void onRewardedVideoCompleted(MaxAd ad);
}
