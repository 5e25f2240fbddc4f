// Stand-in for InMobi's InMobiSdk: only reports its SDK version.
package com.inmobi.sdk;

public final class InMobiSdk {
    private InMobiSdk() {}

    public static String getVersion() { return "10.8.3"; }
}
