// Stand-in for Unity Ads' UnityAds: only reports its SDK version.
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {}

    public static String getVersion() { return "4.15.1"; }
}
