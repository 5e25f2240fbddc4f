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

    fun getAmazon(): String {
        // Keeps only the third dash-separated segment; a version string with fewer than two dashes
        // throws IndexOutOfBoundsException.
        return AdRegistration.getVersion().split("-")[2]
    }

    fun getBidMachine(): String {
        return BidMachine::class.java.getStringVersion("VERSION")
    }

    fun getChartBoost(): String {
        return Chartboost.getSDKVersion()
    }

    fun getFacebook(): String {
        return BuildConfig::class.java.getStringVersion("VERSION_NAME")
    }

    fun getFyber(): String {
        return InneractiveAdManager.getVersion()
    }

    fun getGoogle(): String {
        // getVersion returns a version object, so its string form is reported.
        return MobileAds.getVersion().toString()
    }

    fun getInMobi(): String {
        return InMobiSdk.getVersion()
    }

    fun getIronSource(): String {
        return IronSourceUtils.getSDKVersion()
    }

    fun getMintegral(): String {
        // Every "MAL_" occurrence is removed, not only a leading prefix.
        return MBConfiguration::class.java.getStringVersion("SDK_VERSION").replace("MAL_", "")
    }

    fun getOgury(): String {
        return Ogury.getSdkVersion()
    }

    fun getPangle(): String {
        return PAGSdk.getSDKVersion()
    }

    fun getSayPromo(): String {
        return SayPromo.Version.name
    }

    fun getSmaato(): String {
        return SmaatoSdk.getVersion()
    }

    fun getUnity(): String {
        return UnityAds.getVersion()
    }

    fun getVungle(): String {
        // Fully qualified because the imported BuildConfig is the Facebook one read by
        // getFacebook.
        return com.vungle.ads.BuildConfig::class.java.getStringVersion("VERSION_NAME")
    }
}
