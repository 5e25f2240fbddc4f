/*
 * Holds the ad floor lists, their extra strings and the interstitial skip parameters behind one
 * lock, and turns ad callbacks and timer ticks into live update requests. When enabled,
 * construction subscribes to the interactor's events and the timer's ticks. Events replace the
 * floors, the skip parameters or the timer's time, and each tick sends a timer request. The
 * callback methods launch requests on the logic scope, each carrying the interstitial extra read
 * at call time.
 */
package pellevan.saykit.feature.live_updates

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.util.asBoolean

/**
 * Every Dependencies member, such as logger or eventsTracker, is read straight off the given
 * instance through delegation.
 */
internal fun LiveUpdatesManager(
    dependencies: LiveUpdatesManager.Dependencies,
): LiveUpdatesManager = object : LiveUpdatesManager, LiveUpdatesManager.Dependencies by dependencies {

    // Every write to the floors, extras and skip params, and every getter, goes through this lock.
    private val lock = Any()

    // Read once at construction, so later remote config changes have no effect; when false,
    // nothing is collected and the request methods, resetMinPlayingTime and init return at once.
    private val enabled = !remoteConfigManager.remoteConfig.runtime.disable_cv_manager.asBoolean

    // Builds a tracking payload with one key per non-null list and returns null, not an empty
    // object, when both are null; interstitial [1.0, 2.5] with rewarded null gives an object with
    // only interstitial_floor.
    private fun floorsToJson(interstitialFloors: List<Float>?, rewardedFloors: List<Float>?): String? {
        if (interstitialFloors == null && rewardedFloors == null) return null
        val json = JsonObject()
        if (interstitialFloors != null) {
            json.add("interstitial_floor", JsonUtility.serializeJsonElement(interstitialFloors, object :
                TypeToken<List<Float>>() {}.type))
        }
        if (rewardedFloors != null) {
            json.add("rewarded_floor", JsonUtility.serializeJsonElement(rewardedFloors, object :
                TypeToken<List<Float>>() {}.type))
        }
        return json.toString()
    }

    // These stay null until a non-empty list arrives and never go back to null afterwards.
    private var loadedInterstitialFloors: List<Float>? = null
    private var loadedInterstitialFloorExtra: List<String>? = null
    private var loadedRewardedFloors: List<Float>? = null
    private var loadedRewardedFloorExtra: List<String>? = null

    override val interstitialFloors get() = synchronized(lock) { loadedInterstitialFloors }
    override val interstitialFloorExtra get() = synchronized(lock) { loadedInterstitialFloorExtra }
    override val rewardedFloors get() = synchronized(lock) { loadedRewardedFloors }
    override val rewardedFloorExtra get() = synchronized(lock) { loadedRewardedFloorExtra }

    private var savedInterstitialSkipParams = LiveUpdatesInterstitialSkipParams(
        minPlayingTime = Duration.ZERO,
        showTimeout = Duration.ZERO,
    )
    override val interstitialSkipParams get() = synchronized(lock) { savedInterstitialSkipParams }

    init {
        logger.logDebug("[LiveUpdates][Manager] enabled=$enabled")
        if (enabled) {
            // Undispatched, so both collect before init() publishes the stored timer: the flows
            // keep nothing for a collector that comes later.
            coroutineScopeLogic.launch(start = CoroutineStart.UNDISPATCHED) { liveUpdatesInteractor.events.collect { onEvent(it) } }
            coroutineScopeLogic.launch(start = CoroutineStart.UNDISPATCHED) { liveUpdatesTimer.ticks.collect { onTick() } }
        }
    }

    // This method does not check enabled, so floors are stored even when the manager is off.
    override fun updateFloors(
        interstitialFloors: List<Float>?,
        interstitialFloorExtra: List<String>?,
        rewardedFloors: List<Float>?,
        rewardedFloorExtra: List<String>?
    ) {
        synchronized(lock) {
            onFloorsChanged(interstitialFloors, interstitialFloorExtra, rewardedFloors, rewardedFloorExtra)
        }
    }

    // Runs on the events collector; the whole branch, including the timer update, holds the lock.
    fun onEvent(event: LiveUpdatesEvent) {
        synchronized(lock) {
            when (event) {
                is LiveUpdatesEvent.Timer -> {
                    logger.logDebug("[LiveUpdates][Manager][onEvent][Timer] time=${event.time}")
                    liveUpdatesTimer.update(event.time)
                }
                is LiveUpdatesEvent.AdsSettings -> {
                    onFloorsChanged(
                        event.interstitialFloors,
                        event.interstitialFloorExtra,
                        event.rewardedFloors,
                        event.rewardedFloorExtra
                    )
                }
                is LiveUpdatesEvent.InterstitialSkipParams -> {
                    logger.logDebug("[LiveUpdates][Manager][onEvent][InterstitialSkipParams] minPlayingTime=${event.minPlayingTime}, showTimeout=${event.showTimeout}")
                    savedInterstitialSkipParams = LiveUpdatesInterstitialSkipParams(
                        minPlayingTime = event.minPlayingTime,
                        showTimeout = event.showTimeout,
                    )
                }
            }
        }
    }

    // Null or empty lists keep the previously loaded values
    private fun onFloorsChanged(
        newInterstitialFloors: List<Float>?,
        newInterstitialFloorExtra: List<String>?,
        newRewardedFloors: List<Float>?,
        newRewardedFloorExtra: List<String>?
    ) {
        // The old values are captured before merging so the tracked event can carry both the
        // before and the after state.
        val oldInterstitialFloors = loadedInterstitialFloors
        val oldRewardedFloors = loadedRewardedFloors

        // An empty list becomes null, so it keeps the stored value just as null does; a new
        // interstitial [] with a stored [0.5] keeps [0.5].
        newInterstitialFloors?.ifEmpty { null }?.let { loadedInterstitialFloors = it }
        newRewardedFloors?.ifEmpty { null }?.let { loadedRewardedFloors = it }
        newInterstitialFloorExtra?.ifEmpty { null }?.let { loadedInterstitialFloorExtra = it }
        newRewardedFloorExtra?.ifEmpty { null }?.let { loadedRewardedFloorExtra = it }

        // The event is tracked on every call, even when nothing was replaced; extra2 is built from
        // the arguments as given, so an empty new list shows there even though it was kept out of
        // the state.
        eventsTracker.track(
            "sk_floor_state",
            extra = floorsToJson(oldInterstitialFloors, oldRewardedFloors),
            extra2 = floorsToJson(newInterstitialFloors, newRewardedFloors),
        )
    }

    // The extra is read through its locked getter before launch, so the request carries the value
    // at call time.
    override fun interstitialLoaded(network: String, cpm: Double) {
        if (!enabled) return

        logger.logDebug("[LiveUpdates][Manager][interstitialLoaded] network=$network, cpm=$cpm")
        val kind = LiveUpdatesKind.InterstitialLoaded(
            network = network,
            cpm = cpm,
            interstitialFloorExtra = interstitialFloorExtra
        )
        coroutineScopeLogic.launch { liveUpdatesInteractor.makeRequest(kind) }
    }

    override fun inAppPurchase() {
        if (!enabled) return

        logger.logDebug("[LiveUpdates][Manager][inAppPurchase]")
        val kind = LiveUpdatesKind.InAppPurchase(
            interstitialFloorExtra = interstitialFloorExtra
        )
        coroutineScopeLogic.launch { liveUpdatesInteractor.makeRequest(kind) }
    }

    override fun adImpression() {
        if (!enabled) return

        logger.logDebug("[LiveUpdates][Manager][adImpression]")
        val kind = LiveUpdatesKind.AdImpression(
            interstitialFloorExtra = interstitialFloorExtra
        )
        coroutineScopeLogic.launch { liveUpdatesInteractor.makeRequest(kind) }
    }

    // There is no enabled check here because ticks are collected only when enabled; the collector
    // takes the next tick only after this request returns.
    suspend fun onTick() {
        logger.logDebug("[LiveUpdates][Manager][onTick]")
        val kind = LiveUpdatesKind.Timer(interstitialFloorExtra)
        liveUpdatesInteractor.makeRequest(kind)
    }

    // Clears minPlayingTime only once playing time has reached it and keeps showTimeout; with 60s
    // stored, 45s of play changes nothing and 60s sets it to zero.
    override fun resetMinPlayingTime() {
        if (!enabled) return

        synchronized(lock) {
            if (playingTimeManager.value >= savedInterstitialSkipParams.minPlayingTime) {
                logger.logDebug("[LiveUpdates][Manager][resetMinPlayingTime]")
                savedInterstitialSkipParams = LiveUpdatesInterstitialSkipParams(
                    minPlayingTime = Duration.ZERO,
                    showTimeout = savedInterstitialSkipParams.showTimeout,
                )
            }
        }
    }

    override suspend fun init() {
        if (!enabled) return

        logger.logDebug("[LiveUpdates][Manager][init]")
        liveUpdatesInteractor.init()
    }
}
