package pellevan.saykit.feature.ad.banner.web

import android.content.Context

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk

import pellevan.saykit.feature.ad.amazon.AdAmazonManager
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.platform.Logger

internal interface AdBannerWebLoader {
    interface Dependencies {
        val adAmazonManager: AdAmazonManager
        val adBannerNoFillTracker: AdBannerNoFillTracker
        val context: Context
        val logger: Logger
    }

    /**
     * Init takes the format; either Amazon ad id may be null, and the one the format uses being
     * null means no Amazon bid. load returns null without a MAX ad id or when the load failed.
     */
    suspend fun initIfNeeded(format: MaxAdFormat, amazonLeaderAdId: String?, amazonNormalAdId: String?)
    suspend fun load(appLovinSdk: AppLovinSdk, format: MaxAdFormat, maxAdId: String?): AdBannerWeb?
}
