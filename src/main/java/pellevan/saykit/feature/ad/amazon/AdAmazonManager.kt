package pellevan.saykit.feature.ad.amazon

import pellevan.saykit.common.EventsTracker
import pellevan.saykit.platform.Logger

/**
 * Amazon APS pre-bids for MAX: each load asks for one bid of the given slot and returns it, or the
 * error, as AdAmazonData. The caller attaches the result to its MAX ad.
 */
internal interface AdAmazonManager {
    suspend fun loadBanner(width: Int, height: Int, adId: String): AdAmazonData
    suspend fun loadInterstitial(adId: String): AdAmazonData
    suspend fun loadRewarded(adId: String): AdAmazonData

    interface Dependencies {
        val adAmazonLoader: AdAmazonLoader
        val eventsTracker: EventsTracker
        val logger: Logger
    }
}
