// Stand-in for DT Exchange (Fyber)'s InneractiveAdManager: only reports its SDK version.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    private InneractiveAdManager() {}

    public static String getVersion() { return "8.3.7"; }
}
