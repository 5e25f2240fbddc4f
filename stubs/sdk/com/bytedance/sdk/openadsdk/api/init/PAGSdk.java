// Stand-in for Pangle's PAGSdk: only reports its SDK version.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGSdk {
    private PAGSdk() {}

    public static String getSDKVersion() { return "7.2.0.6"; }
}
