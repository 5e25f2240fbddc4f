/*
 * Loads a MAX web banner, first attaching an Amazon bid result when one is configured.
 * initIfNeeded has to run first, because load suspends until amazonData is no longer null.
 * Listener callbacks flow through a channelFlow into a shared flow. load waits for the first
 * Result event on that flow. On success, the rest of the event stream and the job that keeps the
 * listeners attached go to AdBannerWebImpl.
 */
package pellevan.saykit.feature.ad.banner.web

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import pellevan.saykit.feature.ad.amazon.AdAmazonData
import pellevan.saykit.util.suspendLaunch

internal class AdBannerWebLoaderImpl(
    private val delegate: AdBannerWebLoader.Dependencies,
) : AdBannerWebLoader,
    AdBannerWebLoader.Dependencies by delegate {

    private var initialized = false

    // Holds the Amazon bid result, or Unit when no Amazon ad id is configured.
    private val amazonData = MutableStateFlow<Any?>(null)

    override suspend fun initIfNeeded(format: MaxAdFormat, amazonLeaderAdId: String?, amazonNormalAdId: String?) {
        logger.logDebug("[AdBannerWebLoader][initIfNeeded] amazonLeaderAdId=$amazonLeaderAdId, amazonNormalAdId=$amazonNormalAdId")
        // The flag is set before the Amazon request suspends, so a concurrent second call returns
        // at once. Its later load still waits on amazonData until the first call stores a value.
        if (initialized) return
        initialized = true

        // LEADER uses the leader id; every other format, such as BANNER or MREC, uses the normal
        // id.
        val amazonAdId = when (format) {
            MaxAdFormat.LEADER -> amazonLeaderAdId
            else -> amazonNormalAdId
        }

        // Unit means "no Amazon id" and is distinct from null, which means "not yet initialized".
        // This lets load go ahead without a bid.
        amazonData.value = when (amazonAdId) {
            null -> Unit
            else -> {
                val size = format.size
                adAmazonManager.loadBanner(size.width, size.height, amazonAdId)
            }
        }
    }

    override suspend fun load(appLovinSdk: AppLovinSdk, format: MaxAdFormat, maxAdId: String?): AdBannerWeb? {
        logger.logDebug("[AdBannerWebLoader][load] maxAdId=$maxAdId")
        if (maxAdId == null) return null

        val view = MaxAdView(maxAdId, format, appLovinSdk, context)

        // Suspends until initIfNeeded has stored a value. Any value matching none of these
        // branches leaves the view unchanged.
        when (val value = amazonData.filterNotNull().first()) {
            is AdAmazonData.Error -> view.setLocalExtraParameter("amazon_ad_error", value.error)
            is AdAmazonData.Success -> view.setLocalExtraParameter("amazon_ad_response", value.response)
            is Unit -> {}
        }

        // Has no replay, so each event reaches only the collectors subscribed at the moment it is
        // emitted.
        val events = MutableSharedFlow<AdBannerWebEvent>()
        // Keeps the listeners attached; cancelling it runs awaitClose, which detaches them. A
        // loaded banner receives it; a failed load cancels it. The load starts once they are
        // attached, so no result is missed.
        val attached = CompletableDeferred<Unit>()
        val eventsJob = suspendLaunch {
            createEventsFlow(view, attached).collect { events.emit(it) }
        }
        // Waits until both listeners are set, so loadAd cannot report a result before anything is
        // listening.
        attached.await()

        val result = events
            .onStart { view.loadAd() }
            .filterIsInstance<AdBannerWebEvent.Result>()
            .first()

        // Stops the view from reloading by itself, since each load call handles exactly one
        // result.
        view.stopAutoRefresh()

        return when (result) {
            is AdBannerWebEvent.Result.Loaded -> {
                adBannerNoFillTracker.webLoaded()
                createBanner(events, eventsJob, result.ad, view)
            }
            is AdBannerWebEvent.Result.LoadFailed -> {
                adBannerNoFillTracker.webError()
                // Cancelling ends the channelFlow, whose awaitClose detaches both listeners from
                // the failed view.
                eventsJob.cancel()
                null
            }
        }
    }

    /**
     * Callbacks use trySend, so they never block the caller. attached is completed only after both
     * listeners are registered.
     */
    fun createEventsFlow(view: MaxAdView, attached: CompletableDeferred<Unit>): Flow<AdBannerWebEvent> =
        channelFlow<AdBannerWebEvent> {
            val listener = AdBannerWebListener(this)
            view.setListener(listener)
            view.setRevenueListener { ad -> trySend(AdBannerWebEvent.RevenuePaid(ad)) }
            attached.complete(Unit)
            awaitClose {
                view.setListener(null)
                view.setRevenueListener(null)
            }
        }.onEach { logger.logDebug("[AdBannerWebLoader][event] event=$it") }

    private fun createBanner(
        events: Flow<AdBannerWebEvent>,
        eventsJob: Job,
        ad: MaxAd,
        view: MaxAdView,
    ): AdBannerWeb {
        // Each collection subscribes to the shared events flow anew and sees only events emitted
        // while it is collecting.
        val clickedEvents = flow { events.filterIsInstance<AdBannerWebEvent.Clicked>().collect { emit(it.ad) } }
        val revenuePaidEvents = flow { events.filterIsInstance<AdBannerWebEvent.RevenuePaid>().collect { emit(it.ad) } }
        // eventsJob is handed over with the view, so the listeners stay attached for as long as
        // that job runs.
        return AdBannerWebImpl(ad, clickedEvents, revenuePaidEvents, view, this, eventsJob)
    }
}
