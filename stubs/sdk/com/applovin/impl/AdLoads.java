// Part of the AppLovin MAX stand-in: what every ad load shares: the main-looper handler the
// callbacks run on, and the checks a load fails on (SDK not initialized, no ad unit id, no fill).
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AdLoads {
    private AdLoads() {}

    /** TEST HOOK: ad unit ids whose loads get no fill (MAX's code 204), until removed. */
    public static final Set<String> noFillAdUnitIds = Collections.synchronizedSet(new HashSet<>());

    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** The error a load ends with, or null when it can load. */
    public static MaxError loadError(AppLovinSdk sdk, String adUnitId) {
        if (sdk == null || !sdk.isInitialized()) {
            return new StandInError(StandInError.UNSPECIFIED, "AppLovin SDK is not initialized");
        }
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new StandInError(StandInError.UNSPECIFIED, "No ad unit id");
        }
        if (noFillAdUnitIds.contains(adUnitId)) {
            return new StandInError(StandInError.NO_FILL, "No fill");
        }
        return null;
    }
}
