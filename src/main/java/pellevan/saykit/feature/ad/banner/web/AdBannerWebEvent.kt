package pellevan.saykit.feature.ad.banner.web

import com.applovin.mediation.MaxAd

/**
 * The MAX banner view's callbacks as events. Result is what one load ends with.
 */
internal sealed interface AdBannerWebEvent {
    sealed interface Result : AdBannerWebEvent {
        class Loaded(val ad: MaxAd) : Result
        class LoadFailed : Result
    }

    class Clicked(val ad: MaxAd) : AdBannerWebEvent
    class RevenuePaid(val ad: MaxAd) : AdBannerWebEvent
}
