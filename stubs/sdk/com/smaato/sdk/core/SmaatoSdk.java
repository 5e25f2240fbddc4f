// Stand-in for Smaato's SmaatoSdk: only reports its SDK version.
package com.smaato.sdk.core;

public final class SmaatoSdk {
    private SmaatoSdk() {}

    public static String getVersion() { return "22.7.2"; }
}
