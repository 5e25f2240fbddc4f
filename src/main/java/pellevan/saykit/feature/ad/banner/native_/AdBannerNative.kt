package pellevan.saykit.feature.ad.banner.native_

import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlinx.coroutines.flow.Flow

/**
 * A loaded native banner: the ad, the view it is rendered into, and its clicks and revenue. The
 * flows see every click and revenue of the loader while they are collected.
 */
internal class AdBannerNative(
    val ad: MaxAd,
    val clicked: Flow<MaxAd>,
    val revenuePaid: Flow<MaxAd>,
    val view: MaxNativeAdView,
    val loader: AdBannerNativeLoaderImpl,
    val maxLoader: MaxNativeAdLoader,
) {
    /**
     * Takes the view off screen. Must run on the main thread.
     */
    fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
