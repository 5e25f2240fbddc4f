// Stand-in for Liftoff Monetize (Vungle)'s com.vungle.ads.BuildConfig: only its version, read by
// reflection from VERSION_NAME.
package com.vungle.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.5.0";

    private BuildConfig() {}
}
