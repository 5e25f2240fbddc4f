// Stand-in for Chartboost's Chartboost: only reports its SDK version.
package com.chartboost.sdk;

public final class Chartboost {
    private Chartboost() {}

    public static String getSDKVersion() { return "9.8.3"; }
}
