/*
 * Exposes version strings for a set of bundled ad network SDKs as read-only properties, and each
 * access queries the SDK again with no caching. Most properties return the SDK's own version
 * getter unchanged. Amazon, Google and Mintegral reshape the returned value. BidMachine, Facebook,
 * Mintegral and Vungle instead pass a class and a constant name to getStringVersion.
 */
package pellevan.adapters.applovin

import com.amazon.device.ads.AdRegistration
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.chartboost.sdk.Chartboost
import com.facebook.ads.BuildConfig
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.mbridge.msdk.out.MBConfiguration
import com.ogury.sdk.Ogury
import com.smaato.sdk.core.SmaatoSdk
import com.unity3d.ads.UnityAds
import io.bidmachine.BidMachine
import pellevan.adapters.applovin.util.getStringVersion
import pellevan.saypromo.SayPromo

internal object SdkVersions {

    val amazon: String get() {
        // Keeps only the third hyphen-separated segment, so a value shaped a-b-c returns c; a
        // value with fewer than two hyphens throws IndexOutOfBoundsException.
        return AdRegistration.getVersion().split("-")[2]
    }

    val bidMachine: String get() {
        return BidMachine::class.java.getStringVersion("VERSION")
    }

    val chartBoost: String get() {
        return Chartboost.getSDKVersion()
    }

    val facebook: String get() {
        return BuildConfig::class.java.getStringVersion("VERSION_NAME")
    }

    val fyber: String get() {
        return InneractiveAdManager.getVersion()
    }

    val google: String get() {
        // MobileAds.getVersion returns a VersionInfo object rather than a String, hence the
        // toString conversion.
        return MobileAds.getVersion().toString()
    }

    val inMobi: String get() {
        return InMobiSdk.getVersion()
    }

    val ironSource: String get() {
        return IronSourceUtils.getSDKVersion()
    }

    val mintegral: String get() {
        // Removes every occurrence of MAL_ from the constant's value, so MAL_x becomes x.
        return MBConfiguration::class.java.getStringVersion("SDK_VERSION").replace("MAL_", "")
    }

    val ogury: String get() {
        return Ogury.getSdkVersion()
    }

    val pangle: String get() {
        return PAGSdk.getSDKVersion()
    }

    val sayPromo: String get() {
        // Reads the name of SayPromo.Version instead of calling a version getter.
        return SayPromo.Version.name
    }

    val smaato: String get() {
        return SmaatoSdk.getVersion()
    }

    val unity: String get() {
        return UnityAds.getVersion()
    }

    val vungle: String get() {
        // Fully qualified because the imported BuildConfig is the Facebook one read by
        // facebook.
        return com.vungle.ads.BuildConfig::class.java.getStringVersion("VERSION_NAME")
    }
}
