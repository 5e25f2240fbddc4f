/*
 * Loads and shows interstitials across several MAX ad units, tried in order, with price floors
 * applied to the first unit. initIfNeeded builds the units, attaches one
 * AdInterstitialLoaderListener through a channel flow and adds Amazon bid data. load resets the
 * cycle and calls loadNext; on each failure the listener calls loadNext again, reading and
 * changing the index and floor state held here. Every callback is forwarded into events.
 */
package pellevan.saykit.feature.ad.intersitial

import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.google.gson.JsonObject

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

import kotlin.time.Duration

import pellevan.saykit.feature.ad.amazon.AdAmazonData
import pellevan.saykit.util.CurrentActivity
import pellevan.saykit.util.putProperty
import pellevan.saykit.util.suspendLaunch
import pellevan.shared.util.getAsString

internal class AdInterstitialLoaderImpl(dependencies: AdInterstitialLoader.Dependencies) :
    AdInterstitialLoader, AdInterstitialLoader.Dependencies by dependencies {
    private var initialized = false
    /**
     * A plain MutableSharedFlow has no replay, so events emitted while nothing collects are lost.
     */
    override val events = MutableSharedFlow<AdInterstitialEvent>()
    internal var floors: MutableList<Float>? = null
    internal var floorExtra: List<String>? = null
    internal var currentFloor: Float? = null
    internal var currentFloorIndex: Int? = null
    var loaders = mutableListOf<MaxInterstitialAd>()
    internal var index = 0
    internal var loadingStartTime = Duration.ZERO

    /**
     * Callbacks reach the flow only while it is being collected; when collection ends, awaitClose
     * detaches the listeners from every unit.
     */
    fun createEventsFlow(loaders: List<MaxInterstitialAd>, attached: CompletableDeferred<Unit>) = channelFlow {
        AdInterstitialLoaderListener(this@AdInterstitialLoaderImpl, this, loaders).also { listener ->
            loaders.forEach {
                it.setListener(listener)
                it.setRevenueListener { ad -> trySend(AdInterstitialEvent.RevenuePaid(ad)) }
            }
        }
        attached.complete(Unit)
        awaitClose {
            loaders.forEach {
                it.setListener(null)
                it.setRevenueListener(null)
            }
        }
    }.onEach {
        this@AdInterstitialLoaderImpl.events.emit(it)
    }

    internal fun createInfoJson(adUnitId: String?, floor: Float?, floorExtra: List<String>?): String {
        return JsonObject().apply {
            putProperty("ad_unit", adUnitId)
            putProperty("floor", floor)
            putProperty("floor_extra", floorExtra)
        }.toString()
    }

    /**
     * Starts one attempt on the unit at index, or does nothing if there is no such unit. Example
     * with floors [2.0, 1.0] and two units: the first attempt uses 2.0 with currentFloorIndex 0; a
     * failure retries unit 0 with 1.0 and index 1; a further failure moves to unit 1 with no
     * floor.
     */
    internal fun loadNext() {
        val loader = loaders.getOrNull(index) ?: return

        // Floors apply only to the first unit, and only when there are several units.
        if (index == 0 && loaders.size > 1) {
            val floor = floors?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    it.removeAt(0)
                }
            }
            currentFloor = floor

            if (floor != null) {
                currentFloorIndex = (currentFloorIndex ?: -1) + 1
                loader.setExtraParameter("jC7Fp", floor.getAsString())
            } else {
                currentFloorIndex = null
                // A floor set by an earlier load stays on the unit until cleared.
                loader.setExtraParameter("jC7Fp", null)
            }
        } else {
            currentFloor = null
            currentFloorIndex = null
        }

        // Reset on every attempt, so the error event measures from the start of the last attempt,
        // not of the whole cycle.
        loadingStartTime = currentDuration.value
        loader.loadAd()
    }

    /**
     * With several units the listener moves between them itself, so each unit's own retries are
     * turned off; a single unit keeps them.
     */
    private fun setAutoRetry() {
        if (loaders.size <= 1) return

        loaders.forEach {
            it.setExtraParameter("disable_auto_retries", "true")
        }
    }

    override val hasAd: Boolean
        get() {
            return loaders.any { it.isReady }
        }

    override suspend fun initIfNeeded(appLovinSdk: AppLovinSdk?, amazonAdId: String?, maxAdIds: List<String>?) {
        logger.logDebug("[AdInterstitial][initIfNeeded] amazonAdId=$amazonAdId, maxAdId=$maxAdIds")
        // These checks return before initialized is set, so a later call that has an SDK and ids
        // can still initialize.
        if (appLovinSdk == null) return
        if (maxAdIds.isNullOrEmpty()) return
        if (initialized) return
        // Set before the suspending steps below, so a second call made in the meantime returns
        // early.
        initialized = true
        val activity = CurrentActivity.waitActivity()
        maxAdIds.forEach { maxAdId ->
            loaders.add(MaxInterstitialAd(maxAdId, appLovinSdk, activity))
        }
        // The first load follows at once, so it waits until the listeners are attached.
        val attached = CompletableDeferred<Unit>()
        suspendLaunch {
            createEventsFlow(this@AdInterstitialLoaderImpl.loaders, attached).collect()
        }
        attached.await()
        if (amazonAdId == null) {
            setAutoRetry()
            return
        }
        val amazonAdData = adAmazonManager.loadInterstitial(amazonAdId)
        // Either the Amazon error or the Amazon response is passed to every unit as a local extra
        // parameter.
        when (amazonAdData) {
            is AdAmazonData.Error ->
                loaders.forEach {
                    it.setLocalExtraParameter("amazon_ad_error", amazonAdData.error)
                }
            is AdAmazonData.Success ->
                loaders.forEach {
                    it.setLocalExtraParameter("amazon_ad_response", amazonAdData.response)
                }
        }
        setAutoRetry()
    }

    override fun load() {
        // toMutableList makes a new list, so removing floors during the cycle leaves the
        // live-updates list unchanged.
        floors = liveUpdatesManager.interstitialFloors?.toMutableList()
        floorExtra = liveUpdatesManager.interstitialFloorExtra
        currentFloor = null
        currentFloorIndex = null
        index = 0
        loadNext()
    }

    override fun show() {
        // Shows the first ready unit in list order; does nothing when no unit is ready.
        loaders.find { it.isReady }?.showAd()
    }
}
