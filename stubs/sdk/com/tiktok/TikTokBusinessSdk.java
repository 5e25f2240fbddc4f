// Stand-in for the TikTok Business SDK's TikTokBusinessSdk entry point (with its nested TTConfig).
// No server is contacted: initializeSdk keeps the config it was started with
// (TikTokBusinessSdk.config), and trackEvent keeps each event name, in order, in
// TikTokBusinessSdk.trackedEvents.
package com.tiktok;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TikTokBusinessSdk {

    /** What the SDK is started with; every value it is given is kept in a public field. */
    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }
    }

    public static volatile TTConfig config;
    public static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    private TikTokBusinessSdk() {
    }

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
    }

    public static void trackEvent(String event) {
        trackedEvents.add(event);
    }
}
