// Stand-in for AppLovin MAX's MaxAdFormat: the ad formats with their label and size in dp.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", -1, -1);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", -1, -1);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", -1, -1);

    private final String label;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, int width, int height) {
        this.label = label;
        this.size = new AppLovinSdkUtils.Size(width, height);
    }

    public String getLabel() { return label; }

    /** Full-screen and native formats have no fixed size: -1 x -1. */
    public AppLovinSdkUtils.Size getSize() { return size; }

    @Override
    public String toString() { return "MaxAdFormat{label=" + label + "}"; }
}
