// Stand-in for Ogury's Ogury: only reports its SDK version.
package com.ogury.sdk;

public final class Ogury {
    private Ogury() {}

    public static String getSdkVersion() { return "6.1.0"; }
}
