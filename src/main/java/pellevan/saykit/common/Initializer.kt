/*
 * Declares the SDK startup contract in two suspend phases, one run from application start and one
 * from game start, plus a readable init state and a callback for its changes. The game-start phase
 * receives the SayKitConfig, optional environment parameters and a call duration. Dependencies
 * gathers every collaborator an implementation may use: trackers, platform wrappers, feature
 * managers, storage, configuration and time sources.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import pellevan.adapters.applovin.SdkVersions
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.feature.say_catalogue.SayCatalogueManager
import pellevan.saykit.feature.tiktok.TikTokSdk
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.AppEventsLoggerWrapper
import pellevan.saykit.platform.EventsSender
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.unity.PlayerPrefs
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal interface Initializer {
    /**
     * Suspends, so it must be called from a coroutine, and takes no configuration.
     */
    suspend fun initFromAppStart()
    /**
     * Takes the game's configuration; environmentParams may be null, and callDuration is passed in
     * by the caller rather than measured by this method.
     */
    suspend fun initFromGameStart(config: SayKitConfig, environmentParams: String?, callDuration: Duration)
    /**
     * Registers the listener for SayKitInitState changes; the current value stays readable through
     * state.
     */
    fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback)

    val state: SayKitInitState

    /**
     * Every member is a read-only property, so an implementation can supply them all by
     * delegation, as the other factories in this package do.
     */
    interface Dependencies {
        val advertisingId: AdvertisingId
        val appEventsLoggerWrapper: AppEventsLoggerWrapper
        val appInfo: AppInfo
        val appInstanceIdTracker: AppInstanceIdTracker
        val appKey: AppKey
        val coroutineContexts: CoroutineContexts
        val crashTracker: CrashTracker
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val deviceInfo: DeviceInfo
        val eventsSender: EventsSender
        val eventsTracker: EventsTracker
        val exitReasonTracker: ExitReasonTracker
        val facebookSdkWrapper: FacebookSdkWrapper
        val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val installerInfoTracker: InstallerInfoTracker
        val languageManager: LanguageManager
        val lastDataStorage: LastDataStorage
        val liveUpdatesManager: LiveUpdatesManager
        val localConfig: LocalConfig
        val logger: Logger
        val memoryTracker: MemoryTracker
        val migrationManager: MigrationManager
        val notificationTracker: NotificationTracker
        val playerPrefs: PlayerPrefs
        val powerTracker: PowerTracker
        val remoteConfigManager: RemoteConfigManager
        val sayCatalogueManager: SayCatalogueManager
        val sdkInfo: SdkInfo
        val sdkVersions: SdkVersions
        val sdkVersionsTracker: SdkVersionsTracker
        val storage: Storage
        val tikTokSdk: TikTokSdk
        val timeDiffer: TimeDiffer
        val timeFromAppStart: TimeFromAppStart
    }
}
