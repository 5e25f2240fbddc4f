/*
 * Extension properties on SdkVersions that report the linked Adjust and AppLovin SDK version
 * strings.
 */
package pellevan.saykit.util

import com.adjust.sdk.Adjust
import com.applovin.sdk.AppLovinSdk
import pellevan.adapters.applovin.SdkVersions

internal val SdkVersions.adjust: String
    get() = Adjust.getSdkVersion().replace("android", "")

internal val SdkVersions.appLovin: String
    get() = AppLovinSdk.VERSION
