// Stand-in for AppLovin MAX's MaxAdView (banner/leader): loadAd -> onAdLoaded (onAdLoadFailed
// before the SDK is initialized, without an ad unit id or with no fill). The impression comes when
// a loaded view is attached to a window: onAdRevenuePaid (revenue 0 unless a test sets it). No
// auto refresh. Callbacks run on the main looper; events go to com.applovin.impl.StandInLog.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;
import com.applovin.impl.AdLoads;
import com.applovin.impl.StandInAd;
import com.applovin.impl.StandInLog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdk sdk;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd unimpressedAd;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = adFormat;
        this.sdk = sdk;
    }

    private void record(String event) { StandInLog.record("MaxAdView[" + adUnitId + "]." + event); }

    public void setListener(MaxAdViewAdListener listener) {
        record("setListener " + (listener != null));
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setLocalExtraParameter(String key, Object value) {
        record("setLocalExtraParameter " + key + "=" + value);
    }

    public void stopAutoRefresh() { record("stopAutoRefresh"); }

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
            MaxAd ad = new StandInAd(format, adUnitId, SystemClock.elapsedRealtime() - start);
            unimpressedAd = ad;
            record("onAdLoaded");
            if (listener != null) listener.onAdLoaded(ad);
            if (isAttachedToWindow()) impress();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (unimpressedAd != null) AdLoads.post(this::impress);
    }

    private void impress() {
        MaxAd ad = unimpressedAd;
        if (ad == null) return;
        unimpressedAd = null;
        record("onAdRevenuePaid");
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
