/*
 * Loads AppLovin MAX native banner ads through suspend calls, returning one ready banner or null.
 * initIfNeeded must run first: it builds a single loader and launches a collector that turns the
 * loader's listener callbacks into events on the shared events flow. load then subscribes to that
 * flow, starts a load and waits for the first result event. Click and revenue events from the same
 * flow are handed to each banner this class builds.
 */
package pellevan.saykit.feature.ad.banner.native_

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.R

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

import pellevan.saykit.util.suspendLaunch

internal class AdBannerNativeLoaderImpl(
    dependencies: AdBannerNativeLoader.Dependencies,
) : AdBannerNativeLoader, AdBannerNativeLoader.Dependencies by dependencies {

    /**
     * The listener collector and every load or banner share this flow; it has no replay, so an
     * event reaches only subscribers collecting when it is emitted.
     */
    val events = MutableSharedFlow<AdBannerNativeEvent>()

    private var initialized = false

    private var loader: MaxNativeAdLoader? = null

    override suspend fun initIfNeeded(appLovinSdk: AppLovinSdk, adId: String?) {
        logger.logDebug("[AdBannerNativeLoader][initIfNeeded] adId=$adId")
        // A null adId returns before the flag is set, so a later call with an id can still
        // initialize.
        if (adId == null) {
            return
        }
        if (initialized) {
            return
        }
        initialized = true
        val loader = MaxNativeAdLoader(adId, appLovinSdk, context)
        // The collection is launched rather than awaited because awaitClose keeps it suspended
        // until its scope is cancelled.
        suspendLaunch { createEventsFlow(loader).collect() }
        // The loader is stored only after the collector is launched; until then load logs a
        // warning and returns null.
        this.loader = loader
    }

    override suspend fun load(format: MaxAdFormat): AdBannerNative? {
        val loader = this.loader
        if (loader == null) {
            logger.logWarning("[AdBannerNativeLoader][load] loader=null")
            return null
        }
        logger.logDebug("[AdBannerNativeLoader][load]")
        val adView = createView(format)
        // The load is started from onStart, tied to this subscription. Click and revenue events
        // are skipped, and first ends the subscription after one Loaded or LoadFailed event.
        return events
            .onStart { loader.loadAd(adView) }
            .filterIsInstance<AdBannerNativeEvent.Result>()
            .first()
            .let {
                when (it) {
                    is AdBannerNativeEvent.Result.Loaded -> {
                        // A successful load is counted as a fill before the banner is built.
                        adBannerNoFillTracker.nativeLoaded()
                        createBanner(it.ad, loader, adView)
                    }

                    is AdBannerNativeEvent.Result.LoadFailed -> {
                        // A failure is counted and reported to the caller as null.
                        adBannerNoFillTracker.nativeError()
                        null
                    }
                }
            }
    }

    // Turns the loader's callbacks into events and republishes them on the shared flow.
    fun createEventsFlow(loader: MaxNativeAdLoader): Flow<AdBannerNativeEvent> {
        return channelFlow {
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                    trySend(AdBannerNativeEvent.Result.Loaded(ad))
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    trySend(AdBannerNativeEvent.Result.LoadFailed(error))
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    trySend(AdBannerNativeEvent.Clicked(ad))
                }
            })
            loader.setRevenueListener { ad -> trySend(AdBannerNativeEvent.RevenuePaid(ad)) }
            // Keeps the channel open so the listeners can keep sending after setup.
            awaitClose()
        }
            .onEach { events.emit(it) }
    }

    private fun createBanner(
        ad: MaxAd,
        loader: MaxNativeAdLoader,
        view: MaxNativeAdView,
    ): AdBannerNative {
        // Both streams filter the shared flow by event type only.
        val clicked = events
            .filterIsInstance<AdBannerNativeEvent.Clicked>()
            .map { it.ad }

        val revenuePaid = events
            .filterIsInstance<AdBannerNativeEvent.RevenuePaid>()
            .map { it.ad }

        return AdBannerNative(
            ad,
            clicked,
            revenuePaid,
            view,
            this,
            loader,
        )
    }

    private fun createView(format: MaxAdFormat): MaxNativeAdView {
        // LEADER gets the leader layout; any other format, for example BANNER, gets the banner
        // layout.
        val layout = if (format == MaxAdFormat.LEADER) {
            R.layout.max_native_ad_leader_view
        } else {
            R.layout.max_native_ad_banner_view
        }
        // Maps the SDK layout's view ids to the native ad's asset slots.
        val binder = MaxNativeAdViewBinder.Builder(layout)
            .setAdvertiserTextViewId(R.id.applovin_native_advertiser_text_view)
            .setBodyTextViewId(R.id.applovin_native_body_text_view)
            .setCallToActionButtonId(R.id.applovin_native_cta_button)
            .setIconImageViewId(R.id.applovin_native_icon_image_view)
            .setMediaContentViewGroupId(R.id.applovin_native_media_content_view)
            .setOptionsContentViewGroupId(R.id.applovin_native_options_view)
            .setStarRatingContentViewGroupId(R.id.applovin_native_star_rating_view)
            .setTitleTextViewId(R.id.applovin_native_title_text_view)
            .build()
        return MaxNativeAdView(binder, context)
    }
}
