// Stand-in for Meta Audience Network's com.facebook.ads.BuildConfig: only its version, read by
// reflection from VERSION_NAME.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.20.0";

    private BuildConfig() {}
}
