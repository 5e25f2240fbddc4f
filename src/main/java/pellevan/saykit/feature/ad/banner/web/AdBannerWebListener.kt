/*
 * Turns MAX banner callbacks into AdBannerWebEvent values sent into the producer channel: a
 * successful load, a failed load and clicks. Display, hide, expand and collapse callbacks are
 * ignored. trySend never suspends, so a send that fails is simply dropped.
 */
package pellevan.saykit.feature.ad.banner.web

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import kotlinx.coroutines.channels.ProducerScope

internal class AdBannerWebListener(
    private val scope: ProducerScope<AdBannerWebEvent>,
) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        scope.trySend(AdBannerWebEvent.Result.Loaded(ad))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // The MaxError is not passed on; the loader only learns that this load failed.
        scope.trySend(AdBannerWebEvent.Result.LoadFailed())
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdClicked(ad: MaxAd) {
        scope.trySend(AdBannerWebEvent.Clicked(ad))
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdDisplayed(ad: MaxAd) {}
}
