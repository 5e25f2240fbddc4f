// Stand-in for AppLovin MAX's MaxRewardedAd: loadAd -> onAdLoaded (onAdLoadFailed before the SDK
// is initialized, without an ad unit id or with no fill); showAd -> onAdDisplayed and
// onAdRevenuePaid; closeShownAd(true) (the test's hook) -> onUserRewarded -> onAdHidden,
// closeShownAd(false) -> onAdHidden only. Callbacks run on the main looper; events go to
// com.applovin.impl.StandInLog.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.impl.FullscreenAdCore;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd {
    private final FullscreenAdCore core;

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        core = new FullscreenAdCore("MaxRewardedAd", adUnitId, MaxAdFormat.REWARDED, sdk);
    }

    /** Stand-in: returns a new instance on each call (the caller asks once per ad unit). */
    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return new MaxRewardedAd(adUnitId, sdk);
    }

    public void setListener(MaxRewardedAdListener listener) { core.setListener(listener); }

    public void setRevenueListener(MaxAdRevenueListener listener) { core.setRevenueListener(listener); }

    public void setExtraParameter(String key, String value) { core.setExtraParameter(key, value); }

    public void setLocalExtraParameter(String key, Object value) { core.setLocalExtraParameter(key, value); }

    public boolean isReady() { return core.isReady(); }

    public void loadAd() { core.loadAd(); }

    public void showAd() { core.showAd(); }

    /**
     * TEST HOOK: the user closes the rewarded ad that is showing, after watching it to the end
     * (rewardEarned, so onUserRewarded comes first) or before. False when none is showing.
     */
    public static boolean closeShownAd(boolean rewardEarned) {
        return FullscreenAdCore.closeShown(MaxAdFormat.REWARDED, rewardEarned);
    }
}
