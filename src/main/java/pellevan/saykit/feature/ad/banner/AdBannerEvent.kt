/*
 * Describes banner lifecycle events as a sealed hierarchy, so consumers of AdBannerManager.events
 * can match every case exhaustively. Events that differ by banner kind split into Native and Web
 * subtypes with the same fields. This lets a when pick the kind from the type alone.
 */
package pellevan.saykit.feature.ad.banner

import com.applovin.mediation.MaxAd
import kotlin.time.Duration

internal sealed interface AdBannerEvent {
    class Clicked(
        val ad: MaxAd,
        val type: String,
    ) : AdBannerEvent

    sealed interface Compare : AdBannerEvent {
        class Native(
            val nativeRevenue: Double,
            val webRevenue: Double,
        ) : Compare

        class Web(
            val nativeRevenue: Double,
            val webRevenue: Double,
        ) : Compare
    }

    /**
     * The ad is nullable, so a Displayed event can carry timing and attempts with no ad.
     */
    class Displayed(
        val duration: Duration,
        val attempts: Int,
        val ad: MaxAd?,
        val type: String,
    ) : AdBannerEvent

    sealed interface Loaded : AdBannerEvent {
        class Native(
            val ad: MaxAd,
        ) : Loaded

        class Web(
            val ad: MaxAd,
        ) : Loaded
    }

    sealed interface Reload : AdBannerEvent {
        class Native(
            val revenueIncreased: Boolean,
            val newAd: MaxAd,
            val oldAd: MaxAd,
        ) : Reload

        class Web(
            val revenueIncreased: Boolean,
            val newAd: MaxAd,
            val oldAd: MaxAd,
        ) : Reload
    }

    class RevenuePaid(
        val ad: MaxAd,
    ) : AdBannerEvent
}
