package pellevan.saykit.feature.ad.banner.web

import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

/**
 * A loaded web (MAX banner view) banner: the ad, its view, and its clicks and revenue.
 */
internal interface AdBannerWeb {
    val ad: MaxAd
    val clicked: Flow<MaxAd>
    val revenuePaid: Flow<MaxAd>
    val view: View

    /**
     * Detaches the view's listeners and takes the view off screen. Must run on the main thread.
     */
    fun destroy()
}

internal class AdBannerWebImpl(
    override val ad: MaxAd,
    override val clicked: Flow<MaxAd>,
    override val revenuePaid: Flow<MaxAd>,
    override val view: MaxAdView,
    val loader: AdBannerWebLoaderImpl,
    private val eventsJob: Job,
) : AdBannerWeb {
    override fun destroy() {
        // Cancelling the job ends the view's events flow, whose awaitClose removes the listeners.
        eventsJob.cancel()
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
