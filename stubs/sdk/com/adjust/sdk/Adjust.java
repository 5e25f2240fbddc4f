// Stand-in for the Adjust SDK's Adjust entry point. No server is contacted: onCreate keeps the config
// it was started with (Adjust.config) and, on the main looper, gives the install an Adjust id (random,
// made once per install and kept in the app's SharedPreferences) and an attribution made from what
// it has, with no referrer: network "Organic". Tracked events are kept in Adjust.trackedEvents.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Adjust {
    private static final String SDK_VERSION = "android5.0.0-stub";

    public static volatile AdjustConfig config;
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    public static volatile String adid;
    public static volatile AdjustAttribution attribution;

    private Adjust() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences preferences =
                    adjustConfig.context.getSharedPreferences("stub_adjust", Context.MODE_PRIVATE);
            String id = preferences.getString("adid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("adid", id).apply();
            }
            adid = id;
            AdjustAttribution organic = new AdjustAttribution();
            organic.network = "Organic";
            attribution = organic;
        });
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /** Null until the SDK, once started, has an Adjust id. */
    public static String getAdid() {
        return adid;
    }

    /** Null until the SDK, once started, has an attribution. */
    public static AdjustAttribution getAttribution() {
        return attribution;
    }
}
