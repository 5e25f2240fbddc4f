// Stand-in for Google Mobile Ads' MobileAds: only reports its SDK version, as a VersionInfo.
package com.google.android.gms.ads;

public final class MobileAds {
    private MobileAds() {}

    public static VersionInfo getVersion() { return new VersionInfo(24, 4, 0); }
}
