// Stand-in for Mintegral's MBConfiguration: only its version, read by reflection from SDK_VERSION
// (prefixed "MAL_" as Mintegral's is).
package com.mbridge.msdk.out;

public final class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.9.71";

    private MBConfiguration() {}
}
