// Part of the AppLovin MAX stand-in: what every ad load shares: the main-looper handler the
// callbacks run on, and the checks a load fails on (SDK not initialized, no ad unit id).
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public final class AdLoads {
    private AdLoads() {}

    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** The error a load ends with, or null when it can load. */
    public static MaxError loadError(AppLovinSdk sdk, String adUnitId) {
        if (sdk == null || !sdk.isInitialized()) {
            return new StandInError(StandInError.UNSPECIFIED, "AppLovin SDK is not initialized");
        }
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new StandInError(StandInError.UNSPECIFIED, "No ad unit id");
        }
        return null;
    }
}
