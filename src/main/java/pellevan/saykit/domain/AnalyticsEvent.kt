/*
 * Turns game-side calls about levels, stages, chunks, currency, items, ad and in-app offers,
 * tutorial steps and version changes into analytics events, all of them sent through trackEvent to
 * eventsTracker. Start times for levels, stages, extra levels and chunks live in memory, and each
 * Completed or Failed call measures its duration from them. That means a Started call must come
 * before the matching Completed or Failed call. Level, stage and extra-level endings also close
 * the open chunk. Start count, tutorial progress, the first-interstitial flag and the last seen
 * app versions are kept in PlayerPrefs across restarts.
 */
package pellevan.saykit.domain

import com.google.gson.reflect.TypeToken

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import pellevan.saykit.SayKitItemSourceType
import pellevan.saykit.ServiceLocator
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.RemoteConfigsCleaner
import pellevan.saykit.common.Storage
import pellevan.saykit.common.TimeFromAppStart
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTracker
import pellevan.saykit.feature.tiktok.TikTokSdk
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.util.asBoolean
import pellevan.saykit.util.asInt
import pellevan.shared.common.AppInfo
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.getOrEmpty

object AnalyticsEvent {
  /**
   * Every dependency is taken from ServiceLocator through a property delegate rather than passed
   * in.
   */
  private val adInterstitialLostTracker: AdInterstitialLostTracker by ServiceLocator.adInterstitialLostTracker
  private val appInfo: AppInfo by ServiceLocator.appInfo
  private val appVersionWithSegment: AppVersionWithSegment by ServiceLocator.appVersionWithSegment
  private val coroutineScopeWork: CoroutineScope by ServiceLocator.coroutineScopeWork
  private val currentDuration: CurrentDuration by ServiceLocator.currentDuration
  private val eventsTracker: EventsTracker by ServiceLocator.eventsTracker
  internal val remoteConfigsCleaner: RemoteConfigsCleaner by ServiceLocator.remoteConfigsCleaner
  private val storage: Storage by ServiceLocator.storage
  private val tikTokSdk: TikTokSdk by ServiceLocator.tikTokSdk
  private val timeFromAppStart: TimeFromAppStart by ServiceLocator.timeFromAppStart

  /**
   * PlayerPrefs keys for the persisted state; renaming one makes later reads miss values written
   * under the old name.
   */
  private val SAYKIT_TUTORIAL_HISTORY = "SAYKIT_TUTORIAL_HISTORY"
  private val SAYKIT_TUTORIAL_STEP = "SAYKIT_TUTORIAL_STEP"
  private val SAYKIT_ANALYTIC_START_COUNT = "SAYKIT_ANALYTIC_START_COUNT"
  private val SAYKIT_ANALYTIC_FIRST_INTERSTITIAL_SHOWN = "SAYKIT_ANALYTIC_FIRST_INTERSTITIAL_SHOWN"
  private val SAYKIT_APP_VERSION = "SAYKIT_APP_VERSION"
  private val SAYKIT_UPDATE_APP_VERSION = "SAYKIT_UPDATE_APP_VERSION"

  /**
   * Start times from SKUtils.getCurrentTimestamp() and the level number or stage they belong to;
   * an ending reports the elapsed time only when its id matches the stored one. After a chunk
   * ends, both chunk fields are set to -1 so the > 0 guards block a second report.
   */
  private var chunkSequenceNumber: Int = 0
  private var chunkTimestamp: Int = 0
  private var levelExtraTimestamp: Int = 0
  private var levelStageTimestamp: Int = 0
  private var levelStageTimestampId: Int = 0
  private var levelTimestamp: Int = 0
  private var levelTimestampId: Int = 0

  /**
   * Name of the open chunk, sent as extra1 when the chunk ends.
   */
  private var chunkName = ""
  /**
   * Tag of the last started extra level, compared by string equality when it ends.
   */
  private var levelExtraTimestampId: String = ""
  /**
   * Last send time per in-app offer place, measured with currentDuration; entries are never
   * removed.
   */
  private val inAppOfferPlaces = mutableMapOf<String, Duration>()

  /**
   * Loaded once when the object initialises; the setter writes 1 or 0 back so the flag survives
   * restarts.
   */
  var firstInterstitialShown: Boolean = PlayerPrefs.GetInt(SAYKIT_ANALYTIC_FIRST_INTERSTITIAL_SHOWN).asBoolean
    set(value) {
      field = value
      PlayerPrefs.SetInt(SAYKIT_ANALYTIC_FIRST_INTERSTITIAL_SHOWN, if (value) 1 else 0)
    }

  /**
   * Writes the same storage.level that the level start, complete and fail methods overwrite.
   */
  fun overrideTrackLevel(level: Int) {
    storage.level = level
  }

  /**
   * Computed once per initialisation of this object, so the persisted counter grows by one per
   * process start.
   */
  val startCount: Int = initStartCount()

  /**
   * Comma-separated list of "tutorial_step" keys already reported, plus the running step counter
   * used as value1.
   */
  private var tutorialHistory: String = PlayerPrefs.GetString(SAYKIT_TUTORIAL_HISTORY)
  private var tutorialStep: Int = PlayerPrefs.GetInt(SAYKIT_TUTORIAL_STEP)
  /**
   * Last offer time per place, with rewarded and interstitial kept apart; a null place is its own
   * key.
   */
  private val _trackRewardedDictionary = mutableMapOf<String?, Int>()
  private val _trackInterstitialDictionary = mutableMapOf<String?, Int>()
  /**
   * Throttle window for checkOffer, in the units SKUtils.getCurrentTimestamp() returns.
   */
  private var _trackOfferDelay: Int = 5

  // Tracks an offer at most once per _trackOfferDelay for each place
  private fun checkOffer(
    place: String?,
    extra: String?,
    mapOfferPlace: MutableMap<String?, Int>,
    rewarded: Boolean
  ) {
    // With delay 5: a place first seen at 100 is tracked and stored; a call at 103 is skipped; one
    // at 105 is tracked and stores 105. Skipped calls leave the stored time alone, so repeated
    // calls cannot keep extending the window.
    val time = mapOfferPlace[place]

    if (time == null) {
      mapOfferPlace[place] = SKUtils.getCurrentTimestamp()
      trackOffer(place, extra, rewarded)
    } else if (SKUtils.getCurrentTimestamp() - time >= _trackOfferDelay) {
      mapOfferPlace[place] = SKUtils.getCurrentTimestamp()
      trackOffer(place, extra, rewarded)
    }
  }

  private fun initStartCount(): Int {
    // Reads the stored count, adds one and writes it back before returning it.
    val startCount = PlayerPrefs.GetInt(SAYKIT_ANALYTIC_START_COUNT) + 1
    PlayerPrefs.SetInt(SAYKIT_ANALYTIC_START_COUNT, startCount)
    return startCount
  }

  fun trackAppUpdate() {
    // Any exception is reported as an sk_exception event instead of reaching the caller.
    try {
      // Builds a "name.code" string so a new build code counts as an update even when the name
      // stays the same.
      val appVersion = "${appInfo.version.name}.${appInfo.version.code}"
      val oldAppVersion = PlayerPrefs.GetString(SAYKIT_APP_VERSION)
      // On the first run nothing is stored yet, so the version is saved without sending
      // app_update.
      if (oldAppVersion.isEmpty()) {
        PlayerPrefs.SetString(SAYKIT_APP_VERSION, appVersion)
      } else if (oldAppVersion != appVersion) {
        // The new version is saved before the event is sent, so a throw during tracking still
        // stops the event from firing again on the next launch.
        PlayerPrefs.SetString(SAYKIT_APP_VERSION, appVersion)

        trackEvent("app_update", 0, 0, 0, 0, oldAppVersion, appVersion)

        // Remote config cleanup runs on the work coroutine scope, so this method returns before it
        // finishes.
        coroutineScopeWork.launch {
          remoteConfigsCleaner.cleanIfNeeded()
        }
      }
    } catch (ex: Throwable) {
      trackEvent("sk_exception", 0, 0, 0, 0, "AnalyticsEvent.trackAppUpdate exc: " + ex.message)
    }
  }

  fun trackApplicationLoadDuration() {
    // value1 is milliseconds since app start, narrowed to Int by asInt; value2 is the launch
    // count.
    trackEvent("app_loaded", timeFromAppStart.value.inWholeMilliseconds.asInt, startCount)
  }

  fun trackChunkCompleted(customData: String?) {
    // Reports only while a chunk is open. Example: a chunk started at 1000 and completed at 1042
    // sends value2 = 42, then the chunk is marked closed.
    if (chunkSequenceNumber > 0 && chunkTimestamp > 0) {
      val chunkDuration = SKUtils.getCurrentTimestamp() - chunkTimestamp
      trackEvent(
          "chunk_completed",
          chunkSequenceNumber,
          chunkDuration,
          extra1 = chunkName,
          extra2 = customData
      )

      chunkSequenceNumber = -1
      chunkTimestamp = -1
    }
  }

  fun trackChunkCompleted(customData: Map<String, Any?>?) {
    // A null map gives an empty string rather than null; non-null maps are serialised to JSON with
    // the Gson TypeToken type.
    var json = ""
    if (customData != null) {
      json = JsonUtility.serializeString(customData, object : TypeToken<Map<String, Any?>>() {}.type)
    }
    trackChunkCompleted(json)
  }

  fun trackChunkFailed(customData: String?) {
    // Mirrors trackChunkCompleted but sends chunk_failed; it also does nothing when no chunk is
    // open.
    if (chunkSequenceNumber > 0 && chunkTimestamp > 0) {
      val chunkDuration = SKUtils.getCurrentTimestamp() - chunkTimestamp
      trackEvent(
          "chunk_failed",
          chunkSequenceNumber,
          chunkDuration,
          extra1 = chunkName,
          extra2 = customData,
      )

      chunkSequenceNumber = -1
      chunkTimestamp = -1
    }
  }

  fun trackChunkFailed(customData: Map<String, Any?>?) {
    var json = ""
    if (customData != null) {
      json = JsonUtility.serializeString(customData, object : TypeToken<Map<String, Any?>>() {}.type)
    }
    trackChunkFailed(json)
  }

  fun trackChunkStarted(
      chunk: String,
      sequenceNumber: Int,
      customData: String?
  ) {
    // Overwrites any chunk still open without reporting it. A sequenceNumber of 0 or less keeps
    // the later completion or failure from being reported.
    chunkTimestamp = SKUtils.getCurrentTimestamp()
    chunkSequenceNumber = sequenceNumber
    chunkName = chunk

    trackEvent("chunk_started", sequenceNumber, extra1 = chunk, extra2 = customData)

    adInterstitialLostTracker.chunkStarted()
  }

  fun trackChunkStarted(
      chunk: String,
      sequenceNumber: Int,
      customData: Map<String, Any?>?
  ) {
    var json = ""
    if (customData != null) {
      json = JsonUtility.serializeString(customData, object : TypeToken<Map<String, Any?>>() {}.type)
    }
    trackChunkStarted(chunk, sequenceNumber, json)
  }

  /**
   * Every event in this object ends here; value1 to value4 map onto param1 to param4, and extra1,
   * extra2 and tag pass through unchanged.
   */
  fun trackEvent(
      event: String,
      value1: Int = 0,
      value2: Int = 0,
      value3: Int = 0,
      value4: Int = 0,
      extra1: String? = null,
      extra2: String? = null,
      tag: String? = null
  ) {
    eventsTracker.track(
        event,
        false,
        false,
        param1 = value1,
        param2 = value2,
        param3 = value3,
        param4 = value4,
        extra = extra1,
        extra2 = extra2,
        tag = tag
    )
  }

  private fun trackOffer(
      place: String?,
      extra: String?,
      rewarded: Boolean
  ) {
    // For rewarded offers, value1 to value3 record real rewarded availability, whether a rewarded
    // ad is loaded, and the shouldShowRewardedInterstitial flag at the moment of the offer.
    if (rewarded) {
      AdsManager.isRewardedAvailable(place)
      trackEvent(
          event =  "rewarded_offer",
          value1 = if (AdsManager.isRealRewardedAvailable(place)) 1 else 0,
          value2 = if (AdsManager.hasRewarded()) 1 else 0,
          value3 = if (AdsManager.shouldShowRewardedInterstitial) 1 else 0,
          extra1 = place ?: "",
          extra2 = extra
      )
    } else {
      // A null place is sent as an empty string in both branches.
      trackEvent(
          event =  "interstitial_offer",
          value1 = if (AdsManager.isInterstitialAvailable(place)) 1 else 0,
          value2 = if (AdsManager.hasInterstitial()) 1 else 0,
          extra1 = place ?: "",
          extra2 = extra
      )
    }
  }

  /**
   * Forwards to trackEvent with the tag placed last.
   */
  private fun trackTagEvent(
      event: String,
      tag: String = "",
      value1: Int = 0,
      value2: Int = 0,
      value3: Int = 0,
      value4: Int = 0,
      extra1: String? = "",
      extra2: String? = ""
  ) {
    trackEvent(event, value1, value2, value3, value4, extra1, extra2, tag)
  }

  fun trackHardIncome(
      event: String,
      count: Int,
      total: Int,
      action: String?,
      place: String?
  ) {
    // total is the balance before the change. Example: total 50 and count 10 store 60, while the
    // event still reports 10 and 50.
    storage.currencyHard = total + count
    trackEvent(event = event, value1 = count, value2 = total, extra1 = place, extra2 = action)
  }

  fun trackHardOutcome(
      event: String,
      count: Int,
      total: Int,
      action: String?,
      place: String?
  ) {
    // Example: total 50 and count 10 store 40 as the new hard balance.
    storage.currencyHard = total - count
    trackEvent(event = event, value1 = count, value2 = total, extra1 = place, extra2 = action)
  }

  // Skips the event if the same place was tracked less than 5 seconds ago
  fun trackInAppOffer(place: String, extra: String?) {
    // The right-hand currentDuration is the object's property; the local of the same name shadows
    // it only from this line onward.
    val currentDuration = currentDuration.value
    val previousDuration = inAppOfferPlaces[place]

    if (previousDuration != null) {
      // This uses the monotonic currentDuration rather than SKUtils.getCurrentTimestamp(). The stored
      // time changes only when an event is sent, and the map keeps one entry per distinct place.
      if (currentDuration - previousDuration < 5.toDuration(DurationUnit.SECONDS)) {
        return
      }
    }
    inAppOfferPlaces[place] = currentDuration
    trackEvent("inapp_offer", extra1 = place.getOrEmpty(), extra2 = extra.getOrEmpty())
  }

  /**
   * Uses its own map, so interstitial offers are throttled apart from rewarded offers at the same
   * place.
   */
  fun trackInterstitialOffer(place: String?, extra: String?) {
    checkOffer(place, extra, _trackInterstitialDictionary, false)
  }

  fun trackItem(
      item: String,
      ownedItems: Int,
      customData: String?,
      sourceId: SayKitItemSourceType
  ) {
    // value2 carries the numeric code of the item source.
    trackEvent(
        event = "item",
        value1 = ownedItems,
        value2 = sourceId.code,
        extra1 = item,
        extra2 = customData
    )
  }

  /**
   * Note the argument order: sourceId comes before customData here but after it in the String
   * overload.
   */
  fun trackItem(
      item: String,
      ownedItems: Int,
      sourceId: SayKitItemSourceType,
      customData: Map<String, Any?>?
  ) {
    var json = ""
    if (customData != null) {
      json = JsonUtility.serializeString(customData, object : TypeToken<Map<String, Any?>>() {}.type)
    }
    trackItem(item, ownedItems, json, sourceId)
  }

  fun trackItemLoss(
      item: String,
      ownedItems: Int,
      customData: String?,
      sourceId: SayKitItemSourceType
  ) {
    // Same layout as the item event, sent as item_loss.
    trackEvent(
        event = "item_loss",
        value1 = ownedItems,
        value2 = sourceId.code,
        extra1 = item,
        extra2 = customData
    )
  }

  fun trackItemLoss(
      item: String,
      ownedItems: Int,
      sourceId: SayKitItemSourceType,
      customData: Map<String, Any?>?
  ) {
    var json = ""
    if (customData != null) {
      json = JsonUtility.serializeString(customData, object : TypeToken<Map<String, Any?>>() {}.type)
    }
    trackItemLoss(item, ownedItems, json, sourceId)
  }

  fun trackLevelCompleted(
      levelTag: String,
      number: Int,
      value2: Int,
      extra1: String?,
      value3: Int,
      extra2: String?
  ) {
    // Example: level 3 started at 200 and completed as level 3 at 260 sends value1 = 60;
    // completing as level 4 sends 0.
    storage.level = number
    val duration = SKUtils.getCurrentTimestamp() - levelTimestamp
    trackTagEvent(
        event = "level_completed",
        tag = levelTag,
        value1 = if (levelTimestampId != number) 0 else duration,
        value2 = value2,
        value3 = value3,
        extra1 = extra1,
        extra2 = extra2
    )

    // The cast picks the Map overload, which turns null into an empty customData string. Without
    // the cast, a bare null would match both overloads.
    trackChunkCompleted(null as Map<String, Any?>?)

    // Runs after the chunk has been closed; only the completion path informs UserStateService.
    UserStateService.LevelComplete(number)
  }

  fun trackLevelExtraCompleted(
      levelTag: String,
      value2: Int,
      value3: Int,
      extra1: String?,
      extra2: String?
  ) {
    // The duration counts only when levelTag equals the tag given to the last
    // trackLevelExtraStarted.
    val duration = SKUtils.getCurrentTimestamp() - levelExtraTimestamp
    trackTagEvent(
        event = "level_extra_completed",
        tag = levelTag,
        value1 = if (levelExtraTimestampId != levelTag) 0 else duration,
        value2 = value2,
        value3 = value3,
        extra1 = extra1,
        extra2 = extra2,
    )

    trackChunkCompleted(null as Map<String, Any?>?)
  }

  fun trackLevelExtraFailed(
      levelTag: String,
      value2: Int,
      value3: Int,
      extra1: String?,
      extra2: String?
  ) {
    // Same tag match as the completed case, but it closes the open chunk as failed.
    val duration = SKUtils.getCurrentTimestamp() - levelExtraTimestamp
    trackTagEvent(
        event =  "level_extra_failed",
        tag =  levelTag,
        value1 = if (levelExtraTimestampId != levelTag ) 0 else duration,
        value2 = value2,
        value3 = value3,
        extra1 = extra1,
        extra2 = extra2
    )

    trackChunkFailed(null as Map<String, Any?>?)
  }

  fun trackLevelExtraStarted(
      levelTag: String,
      value3: Int,
      extra1: String?,
      extra2: String?
  ) {
    // Replaces any extra level still in progress without reporting it.
    levelExtraTimestampId = levelTag
    levelExtraTimestamp = SKUtils.getCurrentTimestamp()
    trackTagEvent(
        event = "level_extra_started",
        tag = levelTag,
        value3 = value3,
        extra1 = extra1,
        extra2 = extra2
    )

    adInterstitialLostTracker.levelExtraStarted()
  }

  fun trackLevelFailed(
      levelTag: String,
      number: Int,
      value2: Int,
      extra1: String?,
      value3: Int,
      extra2: String?
  ) {
    // Unlike completion, a failed level does not notify UserStateService.
    storage.level = number
    val duration = SKUtils.getCurrentTimestamp() - levelTimestamp
    trackTagEvent(
        event = "level_failed",
        tag = levelTag,
        value1 = if (levelTimestampId != number) 0 else duration,
        value2 = value2,
        value3 = value3,
        extra1 = extra1,
        extra2 = extra2
    )

    trackChunkFailed(null as Map<String, Any?>?)
  }

  fun trackLevelStarted(
      levelTag: String,
      number: Int,
      value2: Int,
      extra1: String?,
      value3: Int,
      extra2: String?
  ) {
    storage.level = number
    // value1 stays 0 on start; starting a level does not open a chunk, which trackChunkStarted
    // must do separately.
    levelTimestampId = number
    levelTimestamp = SKUtils.getCurrentTimestamp()
    trackTagEvent(
        event = "level_started",
        tag = levelTag,
        value2 = value2,
        value3 = value3,
        extra1 = extra1,
        extra2 = extra2
    )

    // The attempt is recorded only after the level_started event has been sent.
    UserStateService.LevelAttempt()

    tikTokSdk.trackLevelStarted()

    adInterstitialLostTracker.levelStarted()
  }

  /**
   * Rewarded offers go through the same throttle as interstitial ones but keep their own map.
   */
  fun trackRewardedOffer(place: String?, extra: String?) {
    checkOffer(place, extra, _trackRewardedDictionary, true)
  }

  fun trackSayKitLoadDuration(duration: Duration) {
    // value1 is SayKit's own load time and value3 the time since app start, both in milliseconds.
    trackEvent(
        event = "saykit_loaded",
        value1 = duration.inWholeMilliseconds.asInt,
        value2 = startCount,
        value3 = timeFromAppStart.value.inWholeMilliseconds.asInt
    )
  }

  fun trackSoftIncome(
      event: String,
      count: Int,
      total: Int,
      action: String?,
      place: String?
  ) {
    // total is the soft balance before the change; the stored balance becomes total + count.
    storage.currencySoft = total + count
    trackEvent(event = event, value1 = count, value2 = total, extra1 = place, extra2 = action)
  }

  fun trackSoftOutcome(
      event: String,
      count: Int,
      total: Int,
      action: String?,
      place: String?
  ) {
    // Stores total - count as the new soft balance.
    storage.currencySoft = total - count
    trackEvent(event = event, value1 = count, value2 = total, extra1 = place, extra2 = action)
  }

  fun trackStageCompleted(tagName: String, stage: Int, score: Int, info1: String?, info2: String?) {
    // Matched by stage number, not by tagName, so a stage with the same number under another tag
    // still gets a duration.
    val duration = SKUtils.getCurrentTimestamp() - levelStageTimestamp
    trackTagEvent(
        event = "level_stage_completed",
        tag = tagName,
        value1 = if (levelStageTimestampId != stage) 0 else duration,
        value2 = score,
        value3 = stage,
        extra1 = info1,
        extra2 = info2
    )

    trackChunkCompleted(null as Map<String, Any?>?)
  }

  fun trackStageFailed(tagName: String, stage: Int, score: Int, info1: String?, info2: String?) {
    // Same stage-number match as completion, but the open chunk is closed as failed.
    val duration = SKUtils.getCurrentTimestamp() - levelStageTimestamp
    trackTagEvent(
        event = "level_stage_failed",
        tag = tagName,
        value1 = if (levelStageTimestampId != stage) 0 else duration,
        value2 = score,
        value3 = stage,
        extra1 = info1,
        extra2 = info2
    )

    trackChunkFailed(null as Map<String, Any?>?)
  }

  fun trackStageStarted(tagName: String, stage: Int, extra1: String?, extra2: String?) {
    // Replaces the previous stage's id and start time without reporting it.
    levelStageTimestampId = stage
    levelStageTimestamp = SKUtils.getCurrentTimestamp()
    trackTagEvent(
        event = "level_stage_started",
        tag = tagName,
        value1 = 0,
        value2 = 0,
        value3 = stage,
        value4 = 0,
        extra1 = extra1,
        extra2 = extra2
    )

    adInterstitialLostTracker.levelStageStarted()
  }

  fun trackTutorialStep(tutorialName: String, stepName: String) {
    val step = tutorialName + "_" + stepName
    // Matching is by substring of the stored history. Example: the first call with "intro" and
    // "tap" sends step 1 and stores "intro_tap, ", so the same pair sends nothing afterwards.
    if (!tutorialHistory.contains(step)) {
      tutorialStep++
      trackEvent(
          event = "tutorial_step",
          value1 = tutorialStep,
          extra1 = tutorialName,
          extra2 = stepName
      )

      // History and counter are persisted after the event is sent, so duplicates stay suppressed
      // across restarts.
      tutorialHistory += "$step, "
      PlayerPrefs.SetString(SAYKIT_TUTORIAL_HISTORY, tutorialHistory)
      PlayerPrefs.SetInt(SAYKIT_TUTORIAL_STEP, tutorialStep)
    }
  }

  /**
   * Follows trackAppUpdate but compares the segment-aware version under its own key, and it
   * launches no config cleanup.
   */
  fun trackVersionUpdate() {
    try {
      val appVersion = appVersionWithSegment.value
      val oldAppVersion = PlayerPrefs.GetString(SAYKIT_UPDATE_APP_VERSION)
      if (oldAppVersion.isEmpty()) {
        PlayerPrefs.SetString(SAYKIT_UPDATE_APP_VERSION, appVersion)
      } else if (oldAppVersion != appVersion) {
        PlayerPrefs.SetString(SAYKIT_UPDATE_APP_VERSION, appVersion)
        trackEvent(
          "version_update",
          extra1 = oldAppVersion,
          extra2 = appVersion
        )
      }
    } catch (ex: Throwable) {
      trackEvent("sk_exception", extra1 = "AnalyticsEvent.trackVersionUpdate exc: " + ex.message)
    }
  }
}
