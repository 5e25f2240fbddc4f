// Part of the AppLovin MAX stand-in: the state shared by MaxInterstitialAd and MaxRewardedAd.
// load -> onAdLoaded (or onAdLoadFailed); show -> onAdDisplayed (or onAdDisplayFailed), then the
// impression's onAdRevenuePaid; close (the test's hook) -> [onUserRewarded] -> onAdHidden.
// One full-screen ad shows at a time. Every callback runs on the main looper.
package com.applovin.impl;

import android.os.SystemClock;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;
import java.util.Map;

public final class FullscreenAdCore {
    private static FullscreenAdCore showing;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdk sdk;
    private final String name;
    public final Map<String, String> extraParameters = new HashMap<>();
    public final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private MaxAd shownAd;

    public FullscreenAdCore(String name, String adUnitId, MaxAdFormat format, AppLovinSdk sdk) {
        this.name = name;
        this.adUnitId = adUnitId;
        this.format = format;
        this.sdk = sdk;
    }

    private void record(String event) { StandInLog.record(name + "[" + adUnitId + "]." + event); }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setExtraParameter(String key, String value) {
        record("setExtraParameter " + key + "=" + value);
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        record("setLocalExtraParameter " + key + "=" + value);
        localExtraParameters.put(key, value);
    }

    public boolean isReady() { return loadedAd != null; }

    public void loadAd() {
        record("loadAd");
        long start = SystemClock.elapsedRealtime();
        AdLoads.post(() -> {
            MaxError error = AdLoads.loadError(sdk, adUnitId);
            if (error != null) {
                record("onAdLoadFailed " + error.getCode());
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            // Loads succeed from local checks alone and no ad request is made, unlike MAX, which
            // asks its mediated networks for an ad.
            MaxAd ad = new StandInAd(format, adUnitId, SystemClock.elapsedRealtime() - start);
            loadedAd = ad;
            record("onAdLoaded");
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        record("showAd");
        AdLoads.post(() -> {
            MaxAd ad = loadedAd;
            MaxError error = null;
            if (ad == null) {
                error = new StandInError(StandInError.FULLSCREEN_AD_NOT_READY, "Ad not ready");
                ad = new StandInAd(format, adUnitId, 0);
            } else if (showing != null) {
                error = new StandInError(StandInError.FULLSCREEN_AD_ALREADY_SHOWING, "Another full-screen ad is showing");
            }
            if (error != null) {
                record("onAdDisplayFailed " + error.getCode());
                if (listener != null) listener.onAdDisplayFailed(ad, error);
                return;
            }
            loadedAd = null;
            shownAd = ad;
            showing = this;
            record("onAdDisplayed");
            // Nothing is put on screen here, unlike MAX, which opens a full-screen activity; the
            // ad stays showing until closeShown.
            if (listener != null) listener.onAdDisplayed(ad);
            record("onAdRevenuePaid");
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * TEST HOOK: closes the full-screen ad of this format that is showing, as a user would. A
     * rewarded ad watched to the end calls onUserRewarded before onAdHidden. Returns false when
     * none is showing (the callbacks follow on the main looper).
     */
    public static boolean closeShown(MaxAdFormat format, boolean rewardEarned) {
        FullscreenAdCore core = showing;
        if (core == null || core.format != format) return false;
        showing = null;
        MaxAd ad = core.shownAd;
        core.shownAd = null;
        AdLoads.post(() -> {
            if (rewardEarned && core.listener instanceof MaxRewardedAdListener) {
                core.record("onUserRewarded");
                ((MaxRewardedAdListener) core.listener).onUserRewarded(ad, new StandInReward());
            }
            core.record("onAdHidden");
            if (core.listener != null) core.listener.onAdHidden(ad);
        });
        return true;
    }
}
