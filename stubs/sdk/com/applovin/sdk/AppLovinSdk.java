// Stand-in for AppLovin MAX's AppLovinSdk: records the key, settings and identifiers it is
// given; initializeSdk marks the instance initialized (when it has a non-empty SDK key) and calls
// its listener on the main looper. Ads check isInitialized() before they load.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.impl.StandInLog;

public final class AppLovinSdk {
    public static final String VERSION = "13.3.1";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final Context context;
    private String mediationProvider;
    private String userIdentifier;
    private volatile boolean initialized;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
    }

    /** Stand-in: returns a new instance on each call (the caller asks once). */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        StandInLog.record("AppLovinSdk.getInstance key=" + sdkKey);
        return new AppLovinSdk(sdkKey, settings, context);
    }

    public void initializeSdk(SdkInitializationListener listener) {
        StandInLog.record("AppLovinSdk.initializeSdk");
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = sdkKey != null && !sdkKey.isEmpty();
            StandInLog.record("AppLovinSdk.onSdkInitialized initialized=" + initialized);
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration(context));
        });
    }

    public boolean isInitialized() { return initialized; }

    public AppLovinSdkSettings getSettings() { return settings; }

    public String getMediationProvider() { return mediationProvider; }

    public void setMediationProvider(String mediationProvider) {
        StandInLog.record("AppLovinSdk.setMediationProvider " + mediationProvider);
        this.mediationProvider = mediationProvider;
    }

    public String getUserIdentifier() { return userIdentifier; }

    public void setUserIdentifier(String userIdentifier) {
        StandInLog.record("AppLovinSdk.setUserIdentifier " + userIdentifier);
        this.userIdentifier = userIdentifier;
    }

    /** Stand-in: there is no debugger screen; the call is only recorded. */
    public void showMediationDebugger() {
        StandInLog.record("AppLovinSdk.showMediationDebugger");
    }
}
