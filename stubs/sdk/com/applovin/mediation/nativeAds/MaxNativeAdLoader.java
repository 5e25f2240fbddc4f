// Stand-in for AppLovin MAX's MaxNativeAdLoader: loadAd(view) -> onNativeAdLoaded(view, ad) and
// the ad is rendered into that view (onNativeAdLoadFailed before the SDK is initialized or without
// an ad unit id). Once the view is attached to a window, the revenue listener gets
// onAdRevenuePaid (revenue 0 unless a test sets it). Callbacks run on the main looper; events go to
// com.applovin.impl.StandInLog.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.SystemClock;
import com.applovin.impl.AdLoads;
import com.applovin.impl.StandInAd;
import com.applovin.impl.StandInLog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    private void record(String event) { StandInLog.record("MaxNativeAdLoader[" + adUnitId + "]." + event); }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void loadAd(MaxNativeAdView view) {
        record("loadAd");
        long start = SystemClock.elapsedRealtime();
        AdLoads.post(() -> {
            MaxError error = AdLoads.loadError(sdk, adUnitId);
            if (error != null) {
                record("onNativeAdLoadFailed " + error.getCode());
                if (listener != null) listener.onNativeAdLoadFailed(adUnitId, error);
                return;
            }
            MaxAd ad = new StandInAd(MaxAdFormat.NATIVE, adUnitId, SystemClock.elapsedRealtime() - start);
            record("onNativeAdLoaded");
            if (listener != null) listener.onNativeAdLoaded(view, ad);
            if (view != null) {
                view.render(() -> {
                    record("onAdRevenuePaid");
                    if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                });
            }
        });
    }
}
