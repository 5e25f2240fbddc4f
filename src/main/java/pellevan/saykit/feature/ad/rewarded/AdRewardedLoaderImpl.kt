/*
 * Loads and shows rewarded ads over one or more MAX ad units and turns SDK callbacks into events
 * on a shared flow. initIfNeeded must run first: it creates one ad object per unit and attaches a
 * RewardedListener. load then starts loadNext, and the listener calls loadNext again after each
 * failure. The index and floor fields are mutable state shared with that listener.
 */
package pellevan.saykit.feature.ad.rewarded

import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.google.gson.JsonObject

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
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

internal class AdRewardedLoaderImpl(
    dependencies: AdRewardedLoader.Dependencies,
) : AdRewardedLoader, AdRewardedLoader.Dependencies by dependencies {

    private var initialized = false

    /**
     * Holds one MAX ad object per ad unit id, in the order given to initIfNeeded, and that order
     * is the fallback order.
     */
    var loaders: MutableList<MaxRewardedAd> = ArrayList()

    /**
     * Position in loaders of the unit being loaded; the listener advances it and resets it to 0
     * once every unit has failed.
     */
    var index = 0
    /**
     * Floors still to try on the first unit during this load, consumed from the front.
     */
    var floors: MutableList<Float>? = null
    var currentFloorIndex: Int? = null
    var currentFloor: Float? = null
    var floorExtra: List<String>? = null
    var loadingStartTime: Duration = Duration.ZERO

    fun createEventsFlow(loaders: List<MaxRewardedAd>, attached: CompletableDeferred<Unit>): Flow<AdRewardedEvent> =
        channelFlow {
            val listener = RewardedListener(this@AdRewardedLoaderImpl, this, loaders)
            loaders.forEach {
                it.setListener(listener)
                it.setRevenueListener { ad -> trySend(AdRewardedEvent.RevenuePaid(ad)) }
            }
            // Completing this before awaitClose lets initIfNeeded resume only once every unit has
            // its listeners.
            attached.complete(Unit)
            awaitClose()
        }
            .onEach { events.emit(it) }

    /**
     * Builds the JSON extra for no-fill tracking from the ad unit, the floor and the floor extra
     * list.
     */
    fun createInfoJson(adUnitId: String, floor: Float?, floorExtra: List<String>?): String {
        val infoJson = JsonObject()
        infoJson.putProperty("ad_unit", adUnitId)
        infoJson.putProperty("floor", floor)
        infoJson.putProperty("floor_extra", floorExtra)
        return infoJson.toString()
    }

    fun loadNext() {
        val loader = loaders.getOrNull(index) ?: return

        // Floors apply only to the first ad unit, and only when there are several ad units
        if (index == 0 && loaders.size > 1) {
            val floor = floors?.removeFirstOrNull()
            if (floor != null) {
                // Counts the floors tried in this load (0 for the first, 1 for the second), and
                // this count is reported as param1 on no-fill.
                currentFloorIndex = (currentFloorIndex ?: -1) + 1
            } else {
                currentFloorIndex = null
            }
            currentFloor = floor
            // The floor is set on the ad unit before loadAd so it applies to this request; without
            // one, a floor left by an earlier load is cleared.
            loader.setExtraParameter("jC7Fp", floor?.getAsString())
        } else {
            currentFloor = null
            currentFloorIndex = null
        }

        // The listener measures the elapsed time of a final failure from this start.
        loadingStartTime = currentDuration.value
        loader.loadAd()
    }

    /**
     * With several units, SDK auto-retries are disabled on each so that the listener's own
     * fallback chooses the next attempt.
     */
    private fun setAutoRetry() {
        if (loaders.size > 1) {
            loaders.forEach {
                it.setExtraParameter("disable_auto_retries", "true")
            }
        }
    }

    /**
     * No replay, so an event reaches only the collectors subscribed when it is emitted.
     */
    override val events: MutableSharedFlow<AdRewardedEvent> = MutableSharedFlow()

    /**
     * True when any unit reports a loaded ad, whichever unit that is.
     */
    override val hasAd: Boolean
        get() = loaders.isNotEmpty() && loaders.find { it.isReady } != null

    override suspend fun initIfNeeded(appLovinSdk: AppLovinSdk?, amazonAdId: String?, maxAdIds: List<String>?) {
        logger.logDebug("[AdRewardedLoader][initIfNeeded] amazonAdId=$amazonAdId, maxAdIds=$maxAdIds")
        appLovinSdk ?: return
        val maxAdUnitIds = maxAdIds?.takeIf { it.isNotEmpty() } ?: return
        // Set only after the SDK and a non-empty id list are present, so a call missing either can
        // be repeated later.
        if (initialized) return
        initialized = true
        val activity = CurrentActivity.waitActivity()

        if (maxAdUnitIds.isNotEmpty()) {
            maxAdUnitIds.forEach { adUnitId ->
                loaders.add(MaxRewardedAd.getInstance(adUnitId, appLovinSdk, activity))
            }
        }

        // The first load follows at once, so it waits until the listeners are attached.
        val attached = CompletableDeferred<Unit>()
        // Collecting keeps the channel flow open, so the listeners stay attached and forward their
        // events into events.
        suspendLaunch { createEventsFlow(loaders, attached).collect() }
        attached.await()
        // Without an Amazon id the bid step is skipped, but auto-retry is still configured.
        val amazonAdId = amazonAdId ?: run {
            setAutoRetry()
            return
        }
        // Suspends for the Amazon bid; the error or response is attached to every unit as a local
        // extra parameter.
        val data = adAmazonManager.loadRewarded(amazonAdId)
        when (data) {
            is AdAmazonData.Error -> {
                loaders.forEach { loader ->
                    loader.setLocalExtraParameter("amazon_ad_error", data.error)
                }
            }

            is AdAmazonData.Success -> {
                loaders.forEach { loader ->
                    loader.setLocalExtraParameter("amazon_ad_response", data.response)
                }
            }
        }
        setAutoRetry()
    }

    override fun load() {
        // With floors [1.5, 1.0] and two units, the first unit tries 1.5 and then 1.0, and the
        // second unit tries with no floor. If that attempt also fails, the index returns to 0 and
        // LoadFailed is sent.
        floors = liveUpdatesManager.rewardedFloors?.toMutableList()
        floorExtra = liveUpdatesManager.rewardedFloorExtra
        currentFloor = null
        currentFloorIndex = null
        index = 0
        loadNext()
    }

    override fun show() {
        // Shows the first ready unit in list order.
        loaders.find { it.isReady }?.showAd()
    }
}
