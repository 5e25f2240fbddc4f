package pellevan.saykit.feature.ad.banner.native_

import android.content.Context

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk

import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.platform.Logger

/**
 * Contract for native banners: load suspends until it can return an AdBannerNative for the
 * requested MAX format, or null when the load failed or no ad id was set up.
 */
internal interface AdBannerNativeLoader {
    interface Dependencies {
        val adBannerNoFillTracker: AdBannerNoFillTracker
        val context: Context
        val logger: Logger
    }

    suspend fun initIfNeeded(appLovinSdk: AppLovinSdk, adId: String?)
    suspend fun load(format: MaxAdFormat): AdBannerNative?
}
