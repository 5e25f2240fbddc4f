/*
 * Coordinates interstitial, rewarded and banner ads on top of MaxMediationWrapper, and decides
 * from remote-config place and group rules whether a placement may show an ad now. initRoutine
 * must run first: it initialises mediation, stamps startedAt, sets the initialized flag that the
 * public availability and show checks test, and queues the first fetches. fetchRoutine is a loop
 * that never ends on its own; it turns the fetch flags raised by load failures, closes and
 * watchdogs into mediation fetch calls, backing off after failures. Mediation events come back
 * through the On* methods, which update the shared timestamps, counters and loaded-ad fields that
 * the skip rules read.
 */
package pellevan.saykit.domain

import com.applovin.mediation.MaxAd
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.ServiceLocator
import pellevan.saykit.SKManager
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitBannerDisplayedCallback
import pellevan.saykit.SayKitBannerRevenuePaidCallback
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitInterstitialDisplayedCallback
import pellevan.saykit.SayKitInterstitialRevenuePaidCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.SayKitRewardedDisplayedCallback
import pellevan.saykit.SayKitRewardedRevenuePaidCallback
import pellevan.saykit.a.AdShownCallbackWork
import pellevan.saykit.a.BannerDisplayedCallbackWork
import pellevan.saykit.a.BannerRevenuePaidCallbackWork
import pellevan.saykit.a.InterstitialClosedCallbackWork
import pellevan.saykit.a.InterstitialDisplayedCallbackWork
import pellevan.saykit.a.InterstitialRevenuePaidCallbackWork
import pellevan.saykit.a.RewardedClosedCallbackWork
import pellevan.saykit.a.RewardedDisplayedCallbackWork
import pellevan.saykit.a.RewardedRevenuePaidCallbackWork
import pellevan.saykit.a.ShowInterstitialWork
import pellevan.saykit.a.ShowRewardedInterstitialWork
import pellevan.saykit.a.WaitInitializationPredicate
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.LocalConfig
import pellevan.saykit.common.MemoryInfo
import pellevan.saykit.common.TimeFromAppStart
import pellevan.saykit.data.AdType
import pellevan.saykit.data.EInterstitialPopupType
import pellevan.saykit.data.ImpressionObject
import pellevan.saykit.data.RCAdsGroupDTO
import pellevan.saykit.data.RCAdsPlaceDTO
import pellevan.saykit.data.RCAdsSettingsDTO
import pellevan.saykit.data.RemoteConfig
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLoader
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTracker
import pellevan.saykit.feature.live_updates.LiveUpdatesInterstitialSkipParams
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.rate_app.RateAppManager
import pellevan.saykit.manager.CurrentViewManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.getAsBoolean
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.getOrEmpty
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Keeps all ad state as mutable fields of one object with no locking; the show methods, the
 * mediation event handlers and fetchRoutine all read and write the same timestamps, flags and
 * loaded-ad references.
 */
internal object AdsManager {

    private val adBannerNoFillTracker: AdBannerNoFillTracker by ServiceLocator.adBannerNoFillTracker
    val adInterstitialLoader: AdInterstitialLoader by ServiceLocator.adInterstitialLoader
    val adInterstitialLostTracker: AdInterstitialLostTracker by ServiceLocator.adInterstitialLostTracker
    private val coroutineContexts: CoroutineContexts by ServiceLocator.coroutineContexts
    private val coroutineScopeLogic: CoroutineScope by ServiceLocator.coroutineScopeLogic
    val currentDateTime: CurrentDateTime by ServiceLocator.currentDateTime
    private val currentDuration: CurrentDuration by ServiceLocator.currentDuration
    private val currentViewManager: CurrentViewManager by ServiceLocator.currentViewManager
    val eventsTracker: EventsTracker by ServiceLocator.eventsTracker
    val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    val liveUpdatesManager: LiveUpdatesManager by ServiceLocator.liveUpdatesManager
    private val localConfig: LocalConfig by ServiceLocator.localConfig
    val logger: Logger by ServiceLocator.logger
    val memoryInfo: MemoryInfo by ServiceLocator.memoryInfo
    private val playingTimeManager: PlayingTimeManager by ServiceLocator.playingTimeManager
    private val rateAppManager: RateAppManager by ServiceLocator.rateAppManager
    private val remoteConfigManager by ServiceLocator.remoteConfigManager
    private val storage by ServiceLocator.storage
    private val timeFromAppStart: TimeFromAppStart by ServiceLocator.timeFromAppStart

    /**
     * Starts false and becomes true once initRoutine has initialised mediation; as a StateFlow it
     * lets waitInitialization suspend on it, while the getter below gives a plain read.
     */
    private val initializedMutableStateFlow = MutableStateFlow<Boolean>(false)
    private val initialized: Boolean
        get() = initializedMutableStateFlow.value

    /**
     * Free memory sampled when an interstitial show, or an interstitial served for a rewarded
     * request, starts.
     */
    @JvmField
    var lastInterstitialShowMemory = 0
    /**
     * Timestamp of the last interstitial show, checked against skip_after_interstitial and against
     * the live-update showTimeout.
     */
    @JvmField
    var lastIntersititalShowedAt = 0

    /**
     * Set when an interstitial show starts; another show request within one timestamp unit of it
     * is refused.
     */
    @JvmField
    var _lastInterstitialShowTimestamp: Int = 0
    /**
     * Set when a rewarded show starts, including one served by an interstitial; it guards against
     * a repeat within one timestamp unit, and OnRewardedClosed measures the time spent from it.
     */
    @JvmField
    var _lastRewardedShowTimestamp: Int = 0
    /**
     * Counts clicks during the current rewarded show; showRewarded resets it and OnRewardedClosed
     * reports it.
     */
    private var _rewardedAdClicks: Int = 0
    /**
     * Set when a rewarded ad is shown or closed; feeds the skip_after_rewarded and showTimeout
     * checks.
     */
    private var lastRewardedShowedAt = 0
    /**
     * Latest loaded interstitial; its revenue is compared with rewardedAd when deciding whether to
     * serve a rewarded request with it.
     */
    @JvmField
    var interstitialAd: MaxAd? = null
    @JvmField
    var interstitialFloor: Float? = null
    @JvmField
    var interstitialFloorExtra: List<String>? = null
    /**
     * Cleared on close or show failure, so a loaded interstitial with this null yields
     * RewardedIsNull.
     */
    private var rewardedAd: MaxAd? = null
    private var lastRewardedShowMemory = 0
    /**
     * Set by OnReceivedReward and reported to the stored close callback; showRewarded resets it
     * for each show.
     */
    private var wasRewarded = false
    /**
     * Held from showRewarded until a close or failure report passes it on and clears it.
     */
    private var rewardedCallback: SayKitRewardedClosedCallback? = null
    @JvmField
    var adShownCallback: SayKitAdShownCallback? = null
    /**
     * Callback. Notify a banner was displayed.
     */
    @JvmField
    var bannerDisplayedCallback: SayKitBannerDisplayedCallback? = null

    /**
     * Callback. Notify a revenue was paid for displayed banner.
     */
    @JvmField
    var bannerRevenuePaidCallback: SayKitBannerRevenuePaidCallback? = null
    @JvmField
    var interstitialDisplayedCallback: SayKitInterstitialDisplayedCallback? = null
    @JvmField
    var interstitialRevenuePaidCallback: SayKitInterstitialRevenuePaidCallback? = null
    @JvmField
    var rewardedDisplayedCallback: SayKitRewardedDisplayedCallback? = null
    @JvmField
    var rewardedRevenuePaidCallback: SayKitRewardedRevenuePaidCallback? = null

    /**
     * Raised by fetchInterstitial, fetchRewarded and the watchdogs, and consumed by fetchRoutine.
     */
    private var m_shouldFetchIntersitital = false
    private var m_shouldFetchRewarded = false
    private var lastIntersititalFetchAt = 0
    private var lastRewardedFetchAt = 0
    /**
     * Number of rewarded requests served by an interstitial since the last real rewarded
     * impression; limited by interstitial_reward_times.
     */
    private var rewardedInterstitialCounter = 0

    /**
     * Exponent state of the fetch backoff, doubled on each failure; CleanDelayValue sets it to 1.
     */
    private var m_pow = 2

    /**
     * Minimum time since app start before the banner is shown automatically.
     */
    private var bannerLoadDelay = 10.toDuration(DurationUnit.SECONDS)

    /**
     * Set at the end of mediation init; skip_after_start windows are measured from it.
     */
    private var startedAt = 0

    private var _currentInterstitialNetwork = ""
    private var _currentRewardedNetwork = ""

    /**
     * Which ad is on screen: set when a show starts, set back to None on rewarded close or
     * failure, and used to route pause events and to report overlapping shows.
     */
    @JvmField
    var _showingAdType = AdType.None

    /**
     * Current fetch-loop delay in seconds and its ceiling; once isMaxDelayAchieved is set the
     * delay stays at the ceiling until a load succeeds.
     */
    private var m_maxDelaySeconds = 10
    private var delayValue = 0.5
    private var isMaxDelayAchieved = false

    /**
     * Cleared by hideBanner so that the delayed automatic show at the end of initRoutine does not
     * happen.
     */
    private var _shouldShowBannerAfterInit = true

    /**
     * Puts the backoff back to half a second after a successful load; with m_pow at 1, the next
     * failure doubles it to 2 and gives (2 - 1) / 2 * 0.5 = 0.25 seconds.
     */
    private fun CleanDelayValue() {
        delayValue = 0.5
        isMaxDelayAchieved = false
        m_pow = 1
        SayKitDebug.Log("AdsManager CleanDelayValue $delayValue")
    }

    /**
     * Place status values read from remote config: off hides the place, always bypasses every
     * rule, skip applies the live-update limits and group rules.
     */
    private val ADS_PLACE_STATUS_OFF = "off"
    private val ADS_PLACE_STATUS_ALWAYS = "always"
    private val ADS_PLACE_STATUS_SKIP = "skip"

    private val _mediation = MaxMediationWrapper

    /**
     * The first two are keyed by group name and hold the count of show requests and the timestamp
     * of the last counted one, for force_impression_every; the third is keyed by place and event
     * and holds when that event was last sent.
     */
    private val placeRequests = mutableMapOf<String, Int>()
    private val placeLastRequest = mutableMapOf<String, Int>()
    private val placesLastEvent = mutableMapOf<String, Int>()

    /**
     * An unconfigured place gives Disabled, a configured place whose group is missing gives the
     * type for 0, and any thrown error is reported as sk_exception and also gives Disabled.
     */
    private fun GetPopupType(place: String): EInterstitialPopupType {
        try {
            val adsPlace = SKManager.remoteConfig.findAdsPlace(place)
            if (adsPlace != null) {
                val group = SKManager.remoteConfig.findAdsGroup(adsPlace.group)
                return EInterstitialPopupType.create(group?.show_popup ?: 0)
            }
        } catch (e: Throwable) {
            AnalyticsEvent.trackEvent("sk_exception", extra1 = "GetPopupType " + e.message)
        }
        return EInterstitialPopupType.Disabled
    }

    private fun GetSkipAfterInterstitial(skip_after_interstitial: Int): Int {
        return skip_after_interstitial
    }

    private fun GetSkipAfterRewarded(skip_after_rewarded: Int): Int {
        return skip_after_rewarded
    }

    /**
     * Picks the quiet window after start. On the first launch (startCount at most 1), before any
     * request has got past this window, a positive skip_after_first_app_start is used. For
     * example, with 120 there and 30 in skip_after_start, the first session waits 120 and later
     * sessions wait 30.
     */
    private fun GetSkipAfterStart(groupConfig: RCAdsGroupDTO): Int {
        if (AnalyticsEvent.startCount <= 1 && groupConfig.skip_after_first_app_start > 0 && !AnalyticsEvent.firstInterstitialShown) {
            SayKitDebug.Log("AdsManager.GetSkipAfterStart: skip_after_first_app_start.")
            return groupConfig.skip_after_first_app_start
        }
        return groupConfig.skip_after_start
    }

    // Exponential backoff of the fetch loop delay, capped at m_maxDelaySeconds
    private fun IncrementDelayValue() {
        try {
            if (isMaxDelayAchieved) {
                delayValue = m_maxDelaySeconds.toDouble()
            } else {
                // Starting from m_pow 1 after a load, successive failures give 0.25, 0.75, 1.75,
                // 3.75 and 7.75 seconds; the next step, 15.75, exceeds the ceiling of 10, so the
                // delay stays at 10. Before any load the initial m_pow of 2 makes the first step
                // 0.75.
                m_pow = m_pow shl 1
                val num = (m_pow - 1) / 2.0 * 0.5
                if (num >= m_maxDelaySeconds) {
                    isMaxDelayAchieved = true
                    delayValue = m_maxDelaySeconds.toDouble()
                } else {
                    delayValue = num
                }
            }
            SayKitDebug.Log("AdsManager IncrementDelayValue $delayValue")
        } catch (throwable: Throwable) {
            SayKitDebug.Log("AdsManager.IncrementDelayValue error " + throwable.message)
            CleanDelayValue()
        }
    }

    /**
     * Refuses only when ads_free_memory_check_enabled is 1, free memory is known (above 0) and it
     * is at or below ads_free_memory_count; for example, a limit of 200 with 150 free returns
     * false. trackEvent is false for the silent availability property.
     */
    private fun IsDeviceHasEnoughMemory(trackEvent: Boolean): Boolean {
        if (SKManager.remoteConfig.runtime.ads_free_memory_check_enabled == 1) {
            val memoryFree = memoryInfo.free
            if (memoryFree > 0 && memoryFree <= SKManager.remoteConfig.runtime.ads_free_memory_count) {
                if (trackEvent) eventsTracker.track("interstitial_memory_skip", param2 = memoryFree)
                return false
            }
        }
        return true
    }

    /**
     * True when the caller asks for a popup, or when the place's group is configured with a splash
     * or timer popup.
     */
    private fun IsInterstitialPlaceWithPopup(place: String, showPopup: Boolean): Boolean {
        if (showPopup) return true
        val popupType = GetPopupType(place)
        return popupType == EInterstitialPopupType.Splash ||
                popupType == EInterstitialPopupType.TimerTop ||
                popupType == EInterstitialPopupType.TimerBottom
    }

    /**
     * Each call* helper logs its message, then runs the matching work object on the work context,
     * suspending the caller until it finishes.
     */
    private suspend fun callBannerDisplayedCallback(json: String) {
        val message = "[AdsManager][callBannerDisplayedCallback] json=$json"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            BannerDisplayedCallbackWork(
                json = json,
                logMessage = message,
            ).run()
        }
    }

    private suspend fun callBannerRevenuePaidCallback(json: String) {
        val message = "[AdsManager][callBannerRevenuePaidCallback] json=$json"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            BannerRevenuePaidCallbackWork(
                json = json,
                logMessage = message,
            ).run()
        }
    }

    suspend fun callAdShownCallback(
        type: String,
        time: String,
        network: String,
        creativeId: String
    ) {
        val message =
            "[AdsManager][callAdShownCallback] type=$type, time=$time, network=$network, creativeId=$creativeId"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            AdShownCallbackWork(
                type = type,
                time = time,
                network = network,
                creativeId = creativeId,
                logMessage = message,
            ).run()
        }
    }

    suspend fun callInterstitialClosedCallback(callback: SayKitInterstitialClosedCallback?) {
        val message = "[AdsManager][callInterstitialClosedCallback]"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            InterstitialClosedCallbackWork(
                callback = callback,
                logMessage = message,
            ).run()
        }
    }

    suspend fun callInterstitialDisplayedCallback(json: String) {
        val message = "[AdsManager][callInterstitialDisplayedCallback] json=$json"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            InterstitialDisplayedCallbackWork(
                json = json,
                logMessage = message,
            ).run()
        }
    }

    suspend fun callInterstitialRevenuePaidCallback(json: String) {
        val message = "[AdsManager][callInterstitialRevenuePaidCallback] json=$json"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            InterstitialRevenuePaidCallbackWork(
                json = json,
                logMessage = message,
            ).run()
        }
    }

    /**
     * Passes the callback stored by showRewarded to the work and then clears it, so a later close
     * or failure report for the same show passes null.
     */
    suspend fun callRewardedClosedCallback(rewarded: Boolean) {
        callRewardedClosedCallback(rewarded, rewardedCallback)
        rewardedCallback = null
    }

    /**
     * Overload for callers that hold the callback themselves; it does not touch the stored
     * rewardedCallback.
     */
    suspend fun callRewardedClosedCallback(
        rewarded: Boolean,
        callback: SayKitRewardedClosedCallback?
    ) {
        val message = "[AdsManager][callRewardedClosedCallback] rewarded=$rewarded"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            RewardedClosedCallbackWork(
                callback = callback,
                rewarded = rewarded,
                logMessage = message,
            ).run()
        }
    }

    private suspend fun callRewardedDisplayedCallback(json: String) {
        val message = "[AdsManager][callRewardedDisplayedCallback] json=$json"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            RewardedDisplayedCallbackWork(
                json = json,
                logMessage = message,
            ).run()
        }
    }

    private suspend fun callRewardedRevenuePaidCallback(json: String) {
        val message = "[AdsManager][callRewardedRevenuePaidCallback] json=$json"
        logger.logDebug(message)
        withContext(coroutineContexts.work) {
            RewardedRevenuePaidCallbackWork(
                json = json,
                logMessage = message,
            ).run()
        }
    }

    /**
     * Only raises the flag; the mediation fetch happens on the next fetchRoutine pass, once at
     * least one timestamp unit has passed since the previous interstitial fetch.
     */
    fun fetchInterstitial() {
        m_shouldFetchIntersitital = true
    }

    private fun fetchInterstitialCall() {
        _mediation.FetchInterstitial()
    }

    /**
     * Also clears the stored ad info, so rewarded_tag events carry an empty string until the next
     * load reports new info.
     */
    private fun fetchRewarded() {
        _lastRewardedAdInfo = ""
        m_shouldFetchRewarded = true
    }

    private fun fetchRewardedCall() {
        _mediation.FetchRewarded()
    }

    /**
     * Decides whether a rewarded request is served by the loaded interstitial, which needs
     * interstitial_reward_enabled and a loaded interstitial. With no rewarded loaded it returns
     * RewardedIsNull. Otherwise the interstitial must earn more, and interstitial_reward_times
     * limits the wins per real rewarded impression when positive, allows any number at 0 and
     * allows none when negative. For example, with times 2, two wins raise the counter to 2 and
     * the third request gets Skip until OnRewardedShown resets it.
     */
    private fun getCheckRewardedInterstitial(): RewardedInterstitialResult {
        val ads_settings: RCAdsSettingsDTO = remoteConfigManager.remoteConfig.ads_settings
        if (ads_settings.interstitial_reward_enabled.getAsBoolean()) {
            val interstitial = interstitialAd
            val rewarded = rewardedAd
            if (interstitial != null) {
                if (rewarded == null) {
                    return RewardedInterstitialResult.Show.RewardedIsNull()
                }
                val times = ads_settings.interstitial_reward_times
                if (times > 0) {
                    if (rewardedInterstitialCounter < times && interstitial.revenue > rewarded.revenue) {
                        return RewardedInterstitialResult.Show.InterstitialWins()
                    }
                } else if (times == 0) {
                    if (interstitial.revenue > rewarded.revenue) {
                        return RewardedInterstitialResult.Show.InterstitialWins()
                    }
                }
            }
        }
        return RewardedInterstitialResult.Skip()
    }

    /**
     * Null or blank places map to fixed names so that they still go through place lookup and event
     * tracking; surrounding whitespace is dropped.
     */
    private fun getNormalizeInterstitialPlace(place: String?): String {
        if (place == null) return "ad_interstitial_null"
        val trimmed = place.trim()
        return if (trimmed.isEmpty()) "ad_interstitial_empty" else trimmed
    }

    private fun getNormalizeRewardedPlace(place: String?): String {
        if (place == null) return "ad_rewarded_null"
        val trimmed = place.trim()
        return if (trimmed.isEmpty()) "ad_rewarded_empty" else trimmed
    }

    /**
     * False before remote config is initialised or when the place is not configured, so unknown
     * places count as available; isRewarded does not affect the result.
     */
    private fun isPlaceStatusOff(place: String, isRewarded: Boolean): Boolean {
        if (!remoteConfigManager.isInitialized) return false

        val adsPlace = SKManager.remoteConfig.findAdsPlace(place)
        if (adsPlace == null) return false

        if (adsPlace.status == ADS_PLACE_STATUS_OFF) return true
        return false
    }

    /**
     * Passes one impression's type, time and CPM to purchase tracking, the impression log and live
     * updates.
     */
    fun saveNewImpression(type: String, time: Int, cpm: Float) {
        FBPurchaseManager.TrackCPM(cpm)
        ImpressionLogManager.RunSavingImpression(ImpressionObject(type, time), cpm)
        liveUpdatesManager.adImpression()
    }

    /**
     * Returns null when neither live-update limit is positive, and the caller then falls back to
     * the group rules. A true or false result replaces the group rules entirely. Show timestamps
     * are converted as whole seconds. The param2 field of the event carries the threshold in
     * seconds.
     */
    private fun shouldSkipInterstitial(sendEvents: Boolean): Boolean? {
        val liveUpdatesInterstitialSkipParams: LiveUpdatesInterstitialSkipParams = liveUpdatesManager.interstitialSkipParams
        val minPlayingTime = liveUpdatesInterstitialSkipParams.minPlayingTime
        val showTimeout = liveUpdatesInterstitialSkipParams.showTimeout
        if (showTimeout <= Duration.ZERO && minPlayingTime <= Duration.ZERO) return null

        // For example, with a 60-second showTimeout and currentDuration 40 seconds past
        // lastRewardedShowedAt, this branch skips with extra set to timeout.
        val currentTimestamp = currentDuration.value
        if (showTimeout > Duration.ZERO) {
            if (currentTimestamp - lastIntersititalShowedAt.toDuration(DurationUnit.SECONDS) < showTimeout || currentTimestamp - lastRewardedShowedAt.toDuration(DurationUnit.SECONDS) < showTimeout) {
                if (sendEvents) eventsTracker.track("interstitial_server_skip", param2 = showTimeout.inWholeSeconds.toInt(), extra = "timeout")
                return true
            }
        }

        // Reached only when the timeout has not already skipped; for example, 90 seconds of
        // playing time against a 120-second minimum skips with extra set to min_ptime.
        if (minPlayingTime > Duration.ZERO) {
            if (playingTimeManager.value < minPlayingTime) {
                if (sendEvents) eventsTracker.track("interstitial_server_skip", param2 = minPlayingTime.inWholeSeconds.toInt(), extra = "min_ptime")
                return true
            }
        }
        return false
    }
    /**
     * Returns false for everything while remote config is not yet initialised.
     */
    private fun shouldSkipPlace(place: String, isRewarded: Boolean): Boolean {
        if (!remoteConfigManager.isInitialized) return false

        var adsPlace = SKManager.remoteConfig.findAdsPlace(place)
        // An unconfigured place reports ads_place_not_found and is treated as a default-group
        // place: always shown when rewarded, checked by the rules when interstitial.
        if (adsPlace == null) {
            trackPlaceEvent(place, "ads_place_not_found")
            adsPlace = RCAdsPlaceDTO()
            if (isRewarded) {
                adsPlace.type = "rewarded"
                adsPlace.status = ADS_PLACE_STATUS_ALWAYS
            } else {
                adsPlace.type = "interstitial"
                adsPlace.status = ADS_PLACE_STATUS_SKIP
            }
            adsPlace.place = place
            adsPlace.group = "default"
        }

        // Off skips and always never skips. Skip defers to the live-update limits first and to the
        // group rules only when those return null, and a missing group skips. Any other status
        // also skips.
        if (adsPlace.status == ADS_PLACE_STATUS_OFF) {trackPlaceEvent(place, "ads_off"); return true}
        if (adsPlace.status == ADS_PLACE_STATUS_ALWAYS) return false
        if (adsPlace.status == ADS_PLACE_STATUS_SKIP) {
            val skipServers = shouldSkipInterstitial(true)
            if (skipServers != null) return skipServers

            val groupConfig = remoteConfigManager.remoteConfig.findAdsGroup(adsPlace.group)
            if (groupConfig == null) {
                trackPlaceEvent(adsPlace.group, "ads_group_not_found")
                return true
            }
            return shouldSkipPlace(groupConfig, place)
        }
        return true
    }

    /**
     * Applies the group rules in a fixed order, and the first rule that decides ends the check:
     * smart-user delay, quiet window after start, force_impression_every, time since the last
     * interstitial or rewarded, then the per-period impression cap. A null placeForEvents
     * suppresses the place events, but the state updates below still happen, so the silent
     * interstitialAvailable check also moves the request counter and the first-interstitial flag.
     */
    private fun shouldSkipPlace(groupConfig: RCAdsGroupDTO, placeForEvents: String?): Boolean {
        val config: SayKitConfig = localConfig.value
        val remoteConfig: RemoteConfig = remoteConfigManager.remoteConfig
        // Applies only when the local config enables smart interstitials, remote config does not
        // disable them and the group opts in, and then only to smart users. Such a user is skipped
        // while the playing time in seconds is below smart_interstitial_delay and the launch count
        // is within smart_interstitial_max_sessions; for example, delay 300, 200 seconds played
        // and launch 2 of 3 skips.
        if (config.enableSmartInterstitials && remoteConfig.runtime.disable_smart == 0 && groupConfig.smart == 1) {
            // Smart Interstitials are enabled for the group
            if (storage.isSmartUser) {
                // Remote config for smart interstitials
                val settings = remoteConfig.ads_settings

                // Check whether the player passed the necessary required amount of playing time
                // and did not exceed the allowed number of game sessions
                val passedPlayingTime = playingTimeManager.value.inWholeSeconds < settings.smart_interstitial_delay
                val sessionsLimit = AnalyticsEvent.startCount <= settings.smart_interstitial_max_sessions
                if (passedPlayingTime && sessionsLimit) {
                    // Check failed. Let's skip this interstitial
                    if (placeForEvents != null) {
                        trackPlaceEvent(placeForEvents, "ads_skip_smart")
                    }
                    return true
                }
            }
        }

        val currentTimestamp = SKUtils.getCurrentTimestamp()
        // For example, with startedAt 1000 and a window of 30, requests up to timestamp 1030 are
        // skipped.
        if (currentTimestamp - startedAt <= GetSkipAfterStart(groupConfig)) {
            if (placeForEvents != null) trackPlaceEvent(placeForEvents, "ads_skip_start")
            return true
        }

        // Marks the first request that got past the quiet window, which ends the first-launch
        // window in GetSkipAfterStart; this happens even if a later rule still skips. The event is
        // sent only on the first launch, with a positive first-launch window and a place.
        if (!AnalyticsEvent.firstInterstitialShown) {
            AnalyticsEvent.firstInterstitialShown = true
            if (AnalyticsEvent.startCount <= 1 && groupConfig.skip_after_first_app_start > 0) {
                // first interstitial from this group was shown
                if (placeForEvents != null) {
                    eventsTracker.track("sk_first_inter_shown", param2 = groupConfig.skip_after_first_app_start, param3 = AnalyticsEvent.startCount)
                }
            }
        }

        // Counts requests per group, adding one only when more than one timestamp unit has passed
        // since the last counted request, and forces a show on every multiple: with 3, the third
        // counted request is shown whatever the later rules say. updateImpression resets the count
        // to 0, and a request made within one unit of the last counted one then leaves it at 0,
        // which also passes the modulo check.
        if (groupConfig.force_impression_every > 0) {
            var groupRequestsCount = placeRequests.get(groupConfig.group) ?: 0
            val lastRequestTimestamp = placeLastRequest.get(groupConfig.group) ?: 0
            if (currentTimestamp - lastRequestTimestamp > 1) {
                groupRequestsCount++
                placeRequests.put(groupConfig.group, groupRequestsCount)
                placeLastRequest.put(groupConfig.group, currentTimestamp)
            }
            if ((groupRequestsCount % groupConfig.force_impression_every) == 0) {
                if (placeForEvents != null) {
                    trackPlaceEvent(placeForEvents, "ads_force_impression")
                }
                return false
            }
        }

        // Skips while inside skip_after_interstitial of the last interstitial or
        // skip_after_rewarded of the last rewarded; for example, 45 since the last interstitial
        // against a limit of 60 skips.
        if ((currentTimestamp - lastIntersititalShowedAt <= GetSkipAfterInterstitial(groupConfig.skip_after_interstitial)) ||
            (currentTimestamp - lastRewardedShowedAt <= GetSkipAfterRewarded(groupConfig.skip_after_rewarded))) {
            if (placeForEvents != null) trackPlaceEvent(placeForEvents, "ads_skip")
            return true
        }
        else {
            // Per-period cap read from the counters kept by updateImpression. For example, with
            // duration 600 and limit 2, impressions at 1000 and 1200 give a period ending at 1600
            // with count 2, so requests up to 1600 skip and later ones pass.
            if (groupConfig.skip_period_duration > 0) {
                val endOfPeriod = Storage.adsGroupPeriodEnds.get(groupConfig.group) ?: 0
                val impressionCount = Storage.adsGroupPeriodImpressions.get(groupConfig.group) ?: 0
                if ((endOfPeriod >= currentTimestamp) && (impressionCount >= groupConfig.skip_period_limit)) {
                    if (placeForEvents != null) {
                        trackPlaceEvent(placeForEvents, "ads_skip_period")
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Serves a rewarded request with the loaded interstitial. It uses the rewarded repeat guard
     * and timestamp but marks the screen as showing an interstitial. Revenues are reported as
     * integers scaled by 100000; for example, 0.00123 becomes 123.
     */
    private fun showRewardedInterstitial(place: String, callback: SayKitRewardedClosedCallback?): Boolean {
        val currentTimestamp = SKUtils.getCurrentTimestamp()
        val diff = currentTimestamp - _lastRewardedShowTimestamp
        if (diff <= 1) return false

        _showingAdType = AdType.Interstitial
        _lastRewardedShowTimestamp = SKUtils.getCurrentTimestamp()
        lastInterstitialShowMemory = memoryInfo.free
        val interstitialRevenue = interstitialAd?.let { (it.revenue * 100_000).roundToInt() } ?: 0
        val rewardedRevenue = rewardedAd?.let { (it.revenue * 100_000).roundToInt() } ?: 0
        val interstitialText = interstitialAd?.toText()
        val rewardedText = rewardedAd?.toText()
        eventsTracker.track(
            "sk_interstitial_reward",
            param2 = interstitialRevenue,
            param3 = rewardedRevenue,
            param4 = rewardedInterstitialCounter,
            extra = interstitialText,
            extra2 = rewardedText,
        )
        trackPlaceEvent(place, "interstitial_tag", interstitialAd?.toText(floor = interstitialFloor, floor_extra = interstitialFloorExtra))

        // A fresh IntRef goes with the caller's rewarded close callback to the work launched on
        // the logic scope, and the mediation show is requested right after the launch.
        val showTimeWaste = Ref.IntRef()
        coroutineScopeLogic.launch {
            ShowRewardedInterstitialWork(
                showTimeWaste = showTimeWaste,
                callback = callback,
                place = place,
            ).run()
        }
        _mediation.ShowInterstitial()
        return true
    }

    // The same event for the same place is sent at most once per 15 seconds
    private fun trackPlaceEvent(place: String, eventName: String, adInfo: String? = null) {
        // The key joins place and event, so different events for one place are throttled
        // separately. The first occurrence is always sent, and the stored time moves only when an
        // event is actually sent.
        val trackingKey = "${place}_${eventName}"
        val lastEventTimestamp = placesLastEvent.get(trackingKey)
        if (lastEventTimestamp != null) {
            val currentTimestamp = SKUtils.getCurrentTimestamp()
            val diffTimestamp = currentTimestamp - lastEventTimestamp
            if (diffTimestamp >= 15) {
                placesLastEvent.put(trackingKey, currentTimestamp)
                AnalyticsEvent.trackEvent(eventName, extra1 = place, extra2 = adInfo)
            }
        } else {
            placesLastEvent.put(trackingKey, SKUtils.getCurrentTimestamp())
            AnalyticsEvent.trackEvent(eventName, extra1 = place, extra2 = adInfo)
        }
    }

    /**
     * Records an impression for the place's group: resets the group's force_impression_every
     * counter and advances the period cap. Unknown places or groups change nothing.
     */
    fun updateImpression(place: String) {
        val adsPlace = SKManager.remoteConfig.findAdsPlace(place) ?: return
        val groupConfig = SKManager.remoteConfig.findAdsGroup(adsPlace.group) ?: return

        val currentTimestamp = SKUtils.getCurrentTimestamp()

        placeRequests.put(groupConfig.group, 0)

        // A missing or expired period starts a new one, ending skip_period_duration after now with
        // one impression; otherwise the count grows by one. The Storage maps are replaced by
        // modified copies rather than changed in place.
        if ((Storage.adsGroupPeriodEnds.get(groupConfig.group) ?: 0) < currentTimestamp) {
            Storage.adsGroupPeriodEnds = Storage.adsGroupPeriodEnds.toMutableMap().also { map ->
                val value = groupConfig.skip_period_duration + currentTimestamp
                map[groupConfig.group] = value
            }
            Storage.adsGroupPeriodImpressions = Storage.adsGroupPeriodImpressions.toMutableMap().also { map ->
                map[groupConfig.group] = 1
            }
        } else {
            Storage.adsGroupPeriodImpressions = Storage.adsGroupPeriodImpressions.toMutableMap().also { map ->
                val previousValue = map.get(groupConfig.group) ?: 0
                var value = previousValue + 1
                // A stored count that is negative, or one that overflowed when incremented, starts
                // again at 1.
                if (value < 1) value = 1
                map[groupConfig.group] = value
            }
        }
    }

    /**
     * Always false before initialisation; afterwards true only for a place whose group is
     * configured with the custom popup type.
     */
    fun IsInterstitialWithCustomPopup(_place: String?): Boolean {
        if (!initialized) return false

        val place = getNormalizeInterstitialPlace(_place)
        val popupType = GetPopupType(place)
        return popupType == EInterstitialPopupType.Custom
    }

    suspend fun OnAdShown(type: String, time: String, network: String, creativeId: String?) {
        callAdShownCallback(type, time, network, creativeId.getOrEmpty())
    }

    /**
     * On pause the view manager learns which kind of ad is on screen, with the network recorded
     * when that ad loaded; resuming always resumes the game.
     */
    fun OnApplicationPause(pauseStatus: Boolean) {
        if (pauseStatus) {
            when (_showingAdType) {
                AdType.Interstitial -> { currentViewManager.pauseAdInterstitial(_currentInterstitialNetwork) }
                AdType.Rewarded -> { currentViewManager.pauseAdRewarded(_currentRewardedNetwork) }
                AdType.None -> { currentViewManager.pauseGame() }
            }
        } else {
            currentViewManager.resumeGame()
        }
    }

    fun OnBannerClicked(extra: String, type: String) {
        eventsTracker.track("banner_click", extra = extra, extra2 = type)
    }

    /**
     * Premium users who still get a banner have it hidden and a separate event sent. For everyone
     * else the impression event carries the attempts, the load duration and the time since the
     * last no-fill error, the last two in whole seconds. The no-fill timer is reset in both cases.
     */
    fun OnBannerDisplayed(duration: Duration, attempts: Int, adInfo: String, type: String) {
        if (storage.isPremium) {
            eventsTracker.track("banner_premium_imp", extra = adInfo, extra2 = type)
            _mediation.hideBanner()
        } else {
            val since = adBannerNoFillTracker.timeSinceError
            eventsTracker.track("banner_imp",
                param2 = attempts,
                param3 = duration.inWholeSeconds.toInt(),
                param4 = since.inWholeSeconds.toInt(),
                extra = adInfo,
                extra2 = type,
            )
        }
        adBannerNoFillTracker.resetTime()
    }

    /**
     * Requests another fetch and lengthens the fetch-loop delay, so retries slow down after
     * repeated failures.
     */
    fun OnInterstitialLoadFailed() {
        fetchInterstitial()
        IncrementDelayValue()
    }

    /**
     * Stores the ad and its floor data for revenue comparison and interstitial_tag events, reports
     * the time since the last fetch, and resets the backoff.
     */
    fun OnInterstitialLoaded(
        maxAd: MaxAd,
        adInfo: String,
        networkName: String,
        revenue: Double,
        floor: Float?,
        floorExtra: List<String>?
    ) {
        interstitialAd = maxAd
        interstitialFloor = floor
        interstitialFloorExtra = floorExtra
        val currentTimestamp = SKUtils.getCurrentTimestamp()
        AnalyticsEvent.trackEvent("interstitial_loaded", currentTimestamp - lastIntersititalFetchAt, extra1 = adInfo)
        CleanDelayValue()
        _currentInterstitialNetwork = networkName
        liveUpdatesManager.interstitialLoaded(networkName, revenue)
    }

    fun OnReceivedReward(adInfo: String) {
        wasRewarded = true
        eventsTracker.track("rewarded_received", param4 = 0, extra = adInfo)
    }

    fun OnRewardedClicked() {
        ++_rewardedAdClicks
    }

    /**
     * Order matters: the stored rewarded is cleared, the on-screen type is reset and a new fetch
     * is queued before the close callback runs. timeSpent is measured from the show start in
     * showRewarded, and memorySpent is the free memory at that start minus the free memory now, so
     * a positive value means memory was used.
     */
    suspend fun OnRewardedClosed(adInfo: String) {
        rewardedAd = null
        if (_rewardedAdClicks > 0) {
            AnalyticsEvent.trackEvent("rewarded_click", _rewardedAdClicks, extra1 = adInfo)
        }
        SayKitDebug.Log("AdsManager.OnRewardedClosedEvent")
        lastRewardedShowedAt = SKUtils.getCurrentTimestamp()
        _showingAdType = AdType.None
        fetchRewarded()
        val timeSpent = SKUtils.getCurrentTimestamp() - _lastRewardedShowTimestamp
        val memorySpent = lastRewardedShowMemory - memoryInfo.free
        AnalyticsEvent.trackEvent("rewarded_close", timeSpent, value2 = memorySpent, extra1 = adInfo)
        UserStateService.AddAdSpent(timeSpent)
        callRewardedClosedCallback(wasRewarded)
    }

    /**
     * Mirrors OnInterstitialLoadFailed: queues a refetch and lengthens the shared fetch-loop
     * delay.
     */
    fun OnRewardedLoadFailed() {
        fetchRewarded()
        SayKitDebug.Log("AdsManager.OnRewardedFailedEvent")
        IncrementDelayValue()
    }

    fun OnRewardedLoaded(maxAd: MaxAd, adInfo: String, networkName: String) {
        rewardedAd = maxAd
        val currentTimestamp = SKUtils.getCurrentTimestamp()
        AnalyticsEvent.trackEvent("rewarded_loaded", currentTimestamp - lastRewardedFetchAt, extra1 = adInfo)
        SayKitDebug.Log("AdsManager.OnRewardedLoadedEvent")
        CleanDelayValue()
        _currentRewardedNetwork = networkName
        _lastRewardedAdInfo = adInfo
    }

    /**
     * Reports the failure to the stored callback with false, which also clears the callback, then
     * queues a new fetch.
     */
    suspend fun OnRewardedShowFailed(errorInfo: String, adInfo: String) {
        rewardedAd = null
        AnalyticsEvent.trackEvent("rewarded_failed", extra1 = errorInfo, extra2 = adInfo)
        SayKitDebug.Log("AdsManager.OnRewardedShowFailed")
        callRewardedClosedCallback(false)
        fetchRewarded()
        _showingAdType = AdType.None
    }

    /**
     * A real rewarded impression resets the interstitial substitution counter and records the
     * impression against the group of the place given to the last showRewarded.
     */
    fun OnRewardedShown(adInfo: String, revenue: Float) {
        rewardedInterstitialCounter = 0
        lastRewardedShowedAt = SKUtils.getCurrentTimestamp()
        val memorySpent = lastRewardedShowMemory - memoryInfo.free
        AnalyticsEvent.trackEvent("rewarded_imp", value2 = memorySpent, extra1 = adInfo, extra2 = lastRewardedPlace)
        saveNewImpression("r", lastRewardedShowedAt, revenue)
        updateImpression(lastRewardedPlace)
        adInterstitialLostTracker.rewardedShown()
    }

    /**
     * Loops forever. Each pass applies the watchdogs, turns raised flags into mediation fetches,
     * then waits delayValue seconds (between 0.25 and 10). A flag is consumed even when an ad is
     * already loaded, in which case only the fetch event is sent.
     */
    suspend fun fetchRoutine() {
        while (true) {
            val minFetchInterval = 1

            val currentTimestamp = SKUtils.getCurrentTimestamp()

            // When a positive watchdog interval has passed since the last fetch and nothing is
            // loaded, a fetch is forced even though no failure or close raised the flag.
            if (SKManager.remoteConfig.ads_settings.watchdog_interstitial > 0 && !hasInterstitial() && (currentTimestamp - lastIntersititalFetchAt > SKManager.remoteConfig.ads_settings.watchdog_interstitial)) {
                AnalyticsEvent.trackEvent("interstitial_watchdog")
                m_shouldFetchIntersitital = true
            }

            if (SKManager.remoteConfig.ads_settings.watchdog_rewarded > 0 && !hasRewarded() && (currentTimestamp - lastRewardedFetchAt > SKManager.remoteConfig.ads_settings.watchdog_rewarded)) {
                AnalyticsEvent.trackEvent("rewarded_watchdog")
                m_shouldFetchRewarded = true
            }

            // For premium users the interstitial flag stays raised and no fetch is made.
            if (m_shouldFetchIntersitital && (currentTimestamp - lastIntersititalFetchAt >= minFetchInterval) && !storage.isPremium) {
                lastIntersititalFetchAt = currentTimestamp
                m_shouldFetchIntersitital = false
                AnalyticsEvent.trackEvent("interstitial_fetch")
                if (!hasInterstitial()) {
                    fetchInterstitialCall()
                }
            }

            if (m_shouldFetchRewarded && (currentTimestamp - lastRewardedFetchAt >= minFetchInterval)) {
                lastRewardedFetchAt = currentTimestamp
                m_shouldFetchRewarded = false
                AnalyticsEvent.trackEvent("rewarded_fetch")
                if (!hasRewarded()) {
                    fetchRewardedCall()
                }
            }

            // delayValue is shared with the load callbacks, so a success or failure in between
            // changes the next wait.
            delay(delayValue.toDuration(DurationUnit.SECONDS))
        }
    }

    val hasInterstitial: Boolean
        get() = _mediation.HasInterstitial()

    /**
     * Silent check against the default group with no place: it sends no events and does not
     * require a loaded interstitial. When the live-update limits apply, their verdict is returned
     * directly, without the memory check.
     */
    val interstitialAvailable: Boolean
        get() {
            if (!initialized) return false
            if (storage.isPremium) return false

            val skipServers = shouldSkipInterstitial(sendEvents = false)
            if (skipServers != null) return !skipServers

            val groupConfig = remoteConfigManager.remoteConfig.findDefaultAdsGroup() ?: return false
            if (shouldSkipPlace(groupConfig, placeForEvents = null)) return false

            return IsDeviceHasEnoughMemory(trackEvent = false)
        }

    /**
     * True whenever a rewarded request would currently be served by an interstitial.
     */
    val shouldShowRewardedInterstitial: Boolean
        get() = getCheckRewardedInterstitial() is RewardedInterstitialResult.Show

    @Deprecated("Use property hasInterstitial")
    fun hasInterstitial(): Boolean = hasInterstitial

    fun hasRewarded(): Boolean {
        return _mediation.HasRewarded()
    }

    /**
     * Also cancels the automatic banner show that initRoutine would make at its end.
     */
    fun hideBanner() {
        _shouldShowBannerAfterInit = false
        _mediation.hideBanner()
    }

    /**
     * Must complete before ads can be shown. Blank ad unit ids are passed as null, and when MAX is
     * disabled in remote config an error event is sent and mediation is initialised with no ids.
     * Setting initialized releases waitInitialization; then both ad types are queued for fetching
     * and the banner is loaded unless it is disabled or the user is premium.
     */
    suspend fun initRoutine() {

        val ads_settings = remoteConfigManager.remoteConfig.ads_settings

        val maxSdkEnabled = ads_settings.maxsdk_enabled.getAsBoolean()
        logger.logDebug("[AdsManager][initRoutine] maxSdkEnabled=$maxSdkEnabled")
        if (maxSdkEnabled) {
            _mediation.Init(
                maxBannerNativeAdId = trimOrNullIfBlank(ads_settings.maxsdk_native_id),
                maxBannerWebAdId = trimOrNullIfBlank(ads_settings.maxsdk_banner_id),
                maxInterstitialAdId = trimOrNullIfBlank(ads_settings.maxsdk_interstitial_id),
                maxInterstitialAdIds = ads_settings.maxsdk_interstitial_ids?.mapNotNull { trimOrNullIfBlank(it) },
                maxRewardedAdId = trimOrNullIfBlank(ads_settings.maxsdk_rewarded_id),
                maxRewardedAdIds = ads_settings.maxsdk_rewarded_ids?.mapNotNull { trimOrNullIfBlank(it) },
            )
        } else {
            // Warning!
            // Support for Max SDK is MANDATORY!
            eventsTracker.track("sk_mediation_error")
            _mediation.Init(
                maxBannerNativeAdId = null,
                maxBannerWebAdId = null,
                maxInterstitialAdId = null,
                maxInterstitialAdIds = null,
                maxRewardedAdId = null,
                maxRewardedAdIds = null,
            )
        }

        startedAt = SKUtils.getCurrentTimestamp()
        initializedMutableStateFlow.value = true
        fetchInterstitial()
        fetchRewarded()
        if (!localConfig.value.disableBanner && !remoteConfigManager.remoteConfig.ads_settings.banner_disabled.getAsBoolean() && !storage.isPremium) {
            _mediation.fetchBanner()
        }

        // With the automatic banner on, waits for the rest of bannerLoadDelay since app start (for
        // example, 6 more seconds when 4 of 10 have passed) and for the rate-app popup; a
        // hideBanner call during that wait stops the show.
        if (localConfig.value.disableAutoBanner) return

        if (localConfig.value.disableAutoBannerTimeouts) {
            // not need to wait anything
        } else {
            val timeSpent = timeFromAppStart.value
            if (timeSpent < bannerLoadDelay) {
                // `bannerLoadDelay` does not completed yet. Let's wait a few seconds
                delay(bannerLoadDelay - timeSpent)
            }
            // Waiting until a "Rate This App" popup is finished
            rateAppManager.waitShown()
        }

        if (_shouldShowBannerAfterInit) {
            showBanner()
        }
    }

    /**
     * Runs the same checks as showInterstitial in the same order without showing, so it updates
     * the same group counters and throttled events as a real request.
     */
    fun isInterstitialAvailable(_place: String?): Boolean {
        if (!initialized) return false

        val place = getNormalizeInterstitialPlace(_place)
        if (storage.isPremium) return false

        if (shouldSkipPlace(place, isRewarded = false)) return false

        if (!IsDeviceHasEnoughMemory(trackEvent = true)) return false

        if (!hasInterstitial()) return false

        return true
    }

    /**
     * Unlike isRewardedAvailable, counts only a loaded rewarded ad and never an interstitial
     * served in its place.
     */
    fun isRealRewardedAvailable(_place: String?): Boolean {
        if (!initialized) return false

        val place = getNormalizeRewardedPlace(_place)
        if (shouldSkipPlace(place, isRewarded = true)) return false

        if (!hasRewarded()) return false

        return true
    }

    fun isRewardedAvailable(_place: String?): Boolean {
        if (!initialized) return false

        val place = getNormalizeRewardedPlace(_place)
        if (shouldSkipPlace(place, isRewarded = true)) return false

        if (getCheckRewardedInterstitial() is RewardedInterstitialResult.Show) return true

        if (!hasRewarded()) return false

        return true
    }

    /**
     * Checks only the place status, without group rules or loaded ads.
     */
    fun isRewardedPlacementAvailable(_place: String?): Boolean {
        if (!initialized) return false

        val place = getNormalizeRewardedPlace(_place)
        return !isPlaceStatusOff(place, isRewarded = true)
    }

    suspend fun onBannerDisplayed(json: String) {
        callBannerDisplayedCallback(json)
    }

    suspend fun onBannerRevenuePaid(json: String) {
        callBannerRevenuePaidCallback(json)
    }

    suspend fun onRewardedDisplayed(json: String) {
        callRewardedDisplayedCallback(json)
    }

    suspend fun onRewardedRevenuePaid(json: String) {
        callRewardedRevenuePaidCallback(json)
    }

    fun setAdShownCallback(callback: SayKitAdShownCallback) {
        adShownCallback = callback
    }

    fun setBannerDisplayedCallback(callback: SayKitBannerDisplayedCallback) {
        bannerDisplayedCallback = callback
    }

    fun setBannerRevenuePaidCallback(callback: SayKitBannerRevenuePaidCallback) {
        bannerRevenuePaidCallback = callback
    }

    fun setInterstitialDisplayedCallback(callback: SayKitInterstitialDisplayedCallback) {
        interstitialDisplayedCallback = callback
    }

    fun setInterstitialRevenuePaidCallback(callback: SayKitInterstitialRevenuePaidCallback) {
        interstitialRevenuePaidCallback = callback
    }

    fun setRewardedDisplayedCallback(callback: SayKitRewardedDisplayedCallback) {
        rewardedDisplayedCallback = callback
    }

    fun setRewardedRevenuePaidCallback(callback: SayKitRewardedRevenuePaidCallback) {
        rewardedRevenuePaidCallback = callback
    }

    /**
     * Any of the local, remote, premium or rate-app conditions suppresses the show. With the
     * timeouts on, a call made before bannerLoadDelay has passed is ignored rather than deferred.
     */
    fun showBanner() {
        if (!initialized) return

        if (localConfig.value.disableBanner) return
        if (remoteConfigManager.remoteConfig.ads_settings.banner_disabled.getAsBoolean()) return
        if (storage.isPremium) return

        if (!rateAppManager.status) return

        if (localConfig.value.disableAutoBannerTimeouts) {
            // not need to wait anything
            _mediation.showBanner()
        } else {
            val timeSpent = timeFromAppStart.value
            if (timeSpent < bannerLoadDelay) return
            _mediation.showBanner()
        }
    }

    /**
     * Returns true only when the interstitial show was requested. An ad already on screen only
     * produces an sk_error event and does not block. After the place rules and the memory check, a
     * second call within one timestamp unit of the last show is refused.
     */
    fun showInterstitial(_place: String?, callback: SayKitInterstitialClosedCallback): Boolean {
        if (!initialized) return false

        if (!remoteConfigManager.remoteConfig.runtime.disable_ad_overlap_check) {
            when (_showingAdType) {
                AdType.Interstitial -> eventsTracker.track("sk_error", extra = "Interstitial ad is showing now", extra2 = "Interstitial")
                AdType.Rewarded -> eventsTracker.track("sk_error", extra = "Rewarded ad is showing now", extra2 = "Interstitial")
                AdType.None -> {}
            }
        }

        val place = getNormalizeInterstitialPlace(_place)
        if (storage.isPremium) return false

        if (shouldSkipPlace(place, isRewarded = false)) return false

        if (!IsDeviceHasEnoughMemory(trackEvent = true)) return false

        if (hasInterstitial()) {
            val currentTimestamp = SKUtils.getCurrentTimestamp()
            val diffTimestamp = currentTimestamp - _lastInterstitialShowTimestamp
            if (diffTimestamp <= 1) return false

            _showingAdType = AdType.Interstitial
            _lastInterstitialShowTimestamp = SKUtils.getCurrentTimestamp()
            lastInterstitialShowMemory = memoryInfo.free
            trackPlaceEvent(place, "interstitial_tag", interstitialAd?.toText(floor = interstitialFloor, floor_extra = interstitialFloorExtra))

            // The close callback goes with a fresh IntRef to the work launched on the logic scope,
            // and the mediation show is requested right after the launch.
            val showTimeWaste = Ref.IntRef()
            coroutineScopeLogic.launch {
                ShowInterstitialWork(
                    showTimeWaste = showTimeWaste,
                    callback = callback,
                    place = place,
                ).run()
            }
            _mediation.ShowInterstitial()
            return true

        } else {
            trackPlaceEvent(place, "interstitial_not_loaded")
            return false
        }
    }

    /**
     * Place of the last rewarded show, used by OnRewardedShown for its event and for
     * updateImpression.
     */
    private var lastRewardedPlace = ""
    private var _lastRewardedAdInfo: String? = ""

    /**
     * Checks the place rules first, then interstitial substitution, then the loaded rewarded.
     * RewardedIsNull substitutes without counting toward interstitial_reward_times, while
     * InterstitialWins counts. The per-show state (callback, place, reward flag, clicks) is set
     * before ShowRewarded so that the mediation events see this show's values.
     */
    fun showRewarded(_place: String?, onCloseCallback: SayKitRewardedClosedCallback): Boolean {
        if (!initialized) return false

        if (!remoteConfigManager.remoteConfig.runtime.disable_ad_overlap_check) {
            when (_showingAdType) {
                AdType.Interstitial -> eventsTracker.track("sk_error", extra = "Interstitial ad is showing now", extra2 = "Rewarded")
                AdType.Rewarded -> eventsTracker.track("sk_error", extra = "Rewarded ad is showing now", extra2 = "Rewarded")
                AdType.None -> {}
            }
        }

        val place = getNormalizeRewardedPlace(_place)

        if (shouldSkipPlace(place, isRewarded = true)) return false

        val checkRewardedInterstitial = getCheckRewardedInterstitial()
        if (checkRewardedInterstitial is RewardedInterstitialResult.Show) {
            when (checkRewardedInterstitial) {
                is RewardedInterstitialResult.Show.RewardedIsNull -> {
                    // show interstitial without the next counter incrementation
                    return showRewardedInterstitial(place, onCloseCallback)
                }
                is RewardedInterstitialResult.Show.InterstitialWins -> {
                    rewardedInterstitialCounter += 1
                    return showRewardedInterstitial(place, onCloseCallback)
                }
            }
        }

        if (hasRewarded()) {
            val currentTimestamp = SKUtils.getCurrentTimestamp()
            val diffTimestamp = currentTimestamp - _lastRewardedShowTimestamp
            if (diffTimestamp <= 1) return false

            _lastRewardedShowTimestamp = SKUtils.getCurrentTimestamp()
            lastRewardedShowMemory = memoryInfo.free
            trackPlaceEvent(place, "rewarded_tag", _lastRewardedAdInfo)
            rewardedCallback = onCloseCallback
            lastRewardedPlace = place
            wasRewarded = false
            _showingAdType = AdType.Rewarded
            _rewardedAdClicks = 0
            _mediation.ShowRewarded()
            return true
        } else {
            trackPlaceEvent(place, "rewarded_not_loaded")
            return false
        }
    }

    /**
     * Suspends until initializedMutableStateFlow holds a value accepted by
     * WaitInitializationPredicate; initRoutine sets it to true.
     */
    suspend fun waitInitialization() {
        initializedMutableStateFlow.first(WaitInitializationPredicate())
    }

    /**
     * Outcome of getCheckRewardedInterstitial: both Show variants serve the rewarded request with
     * an interstitial, and Skip leaves it to the rewarded ad.
     */
    sealed interface RewardedInterstitialResult {
        sealed interface Show: RewardedInterstitialResult {
            class InterstitialWins: Show
            class RewardedIsNull: Show
        }
        class Skip: RewardedInterstitialResult
    }
}
