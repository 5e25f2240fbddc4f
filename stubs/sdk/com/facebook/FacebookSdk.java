// Stand-in for the Facebook SDK's FacebookSdk (facebook-core). sdkInitialize reads the app id from
// the app's manifest meta-data "com.facebook.sdk.ApplicationId" ("fb" + id); the initialized, fully-initialized
// and debug flags and the enabled logging behaviors are kept in static fields that tests can read.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    public static volatile String applicationId;
    public static volatile boolean initialized;
    public static volatile boolean fullyInitialized;
    public static volatile boolean debugEnabled;
    public static final Set<LoggingBehavior> loggingBehaviors =
            Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
        // As the SDK documents, a numeric id is written "fb" + id, so that it stays a string.
        String id = metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        applicationId = id != null && id.startsWith("fb") ? id.substring(2) : id;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.remove(behavior);
    }
}
