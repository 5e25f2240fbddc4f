// Stand-in for AppLovin MAX's AppLovinPrivacySettings: keeps the GDPR consent it is given.
package com.applovin.sdk;

import android.content.Context;
import com.applovin.impl.StandInLog;

public final class AppLovinPrivacySettings {
    private static volatile Boolean hasUserConsent;

    private AppLovinPrivacySettings() {}

    public static void setHasUserConsent(boolean consent, Context context) {
        StandInLog.record("AppLovinPrivacySettings.setHasUserConsent " + consent);
        hasUserConsent = consent;
    }

    /** False until consent was set, as in the SDK. */
    public static boolean hasUserConsent(Context context) {
        return Boolean.TRUE.equals(hasUserConsent);
    }
}
