// Stand-in for ironSource's IronSourceUtils: only reports its SDK version.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {}

    public static String getSDKVersion() { return "8.9.1"; }
}
