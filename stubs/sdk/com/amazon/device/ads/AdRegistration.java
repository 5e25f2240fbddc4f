// Stand-in for Amazon APS's AdRegistration: records the app key, the mediating network and the
// MRAID settings it is given. Registered (isInitialized) once getInstance had a non-empty app key;
// DTBAdRequest bids fail before that. Events go to standInEvents().
package com.amazon.device.ads;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdRegistration {
    private static final List<String> EVENTS = new ArrayList<>();
    private static AdRegistration instance;
    private static String appKey;

    private AdRegistration() {}

    static synchronized void record(String event) { EVENTS.add(event); }

    /** TEST HOOK (no counterpart in the SDK): what the APS stand-in was given and did, in order. */
    public static synchronized List<String> standInEvents() { return new ArrayList<>(EVENTS); }

    /** The APS version, as "aps-android-X.Y.Z". */
    public static String getVersion() { return "aps-android-9.10.2"; }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        record("getInstance appKey=" + appKey);
        AdRegistration.appKey = appKey;
        if (instance == null) instance = new AdRegistration();
        return instance;
    }

    public static synchronized boolean isInitialized() { return appKey != null && !appKey.isEmpty(); }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { record("setAdNetworkInfo " + info); }

    public static void setMRAIDSupportedVersions(String[] versions) {
        record("setMRAIDSupportedVersions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { record("setMRAIDPolicy " + policy); }
}
