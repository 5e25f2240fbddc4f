// Stand-in for AppLovin MAX's MaxInterstitialAd: loadAd -> onAdLoaded (onAdLoadFailed before the
// SDK is initialized, without an ad unit id or with no fill); showAd -> onAdDisplayed and
// onAdRevenuePaid; closeShownAd() (the test's hook) -> onAdHidden. Callbacks run on the main
// looper; events go to com.applovin.impl.StandInLog.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.impl.FullscreenAdCore;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final FullscreenAdCore core;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        core = new FullscreenAdCore("MaxInterstitialAd", adUnitId, MaxAdFormat.INTERSTITIAL, sdk);
    }

    public void setListener(MaxAdListener listener) { core.setListener(listener); }

    public void setRevenueListener(MaxAdRevenueListener listener) { core.setRevenueListener(listener); }

    public void setExtraParameter(String key, String value) { core.setExtraParameter(key, value); }

    public void setLocalExtraParameter(String key, Object value) { core.setLocalExtraParameter(key, value); }

    public boolean isReady() { return core.isReady(); }

    public void loadAd() { core.loadAd(); }

    public void showAd() { core.showAd(); }

    /** TEST HOOK: the user closes the interstitial that is showing. False when none is. */
    public static boolean closeShownAd() {
        return FullscreenAdCore.closeShown(MaxAdFormat.INTERSTITIAL, false);
    }
}
