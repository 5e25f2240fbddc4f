package pellevan.saykit.common

import kotlin.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.AnalyticsEvent
import pellevan.saykit.domain.AttributionManager
import pellevan.saykit.domain.ExternalEventManager
import pellevan.saykit.domain.FBPurchaseManager
import pellevan.saykit.domain.ImpressionLogManager
import pellevan.saykit.domain.NotificationManager
import pellevan.saykit.domain.PlatformManager
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.domain.SayKitDebug
import pellevan.saykit.domain.UserStateService
import pellevan.saykit.util.suspendLaunch

/**
 * The app-start step readies what needs no game: storage, the events upload, the trackers and the
 * remote config kept from before. The game-start step waits for it, takes the game's config,
 * loads the remote config and starts ads, attribution, live updates and the notification request,
 * which keep running in coroutines of their own.
 */
internal class InitializerImpl(
    dependencies: Initializer.Dependencies,
) : Initializer, Initializer.Dependencies by dependencies {
    private val appStarted = CompletableDeferred<Unit>()

    @Volatile
    private var currentState = SayKitInitState.NotInitialized

    @Volatile
    private var stateChangedCallback: SayKitInitStateChangedCallback? = null

    override val state: SayKitInitState get() = currentState

    override suspend fun initFromAppStart() {
        migrationManager.migrateIfNeeded()
        SayKitDebug.InitDebugLogs()
        if (storage.firstStartTime == Duration.ZERO) {
            storage.firstStartTime = currentDuration.value
        }
        eventsSender.startSending(appKey.value)
        crashTracker.start()
        // The previous run's session and time are sent before this run's time replaces them.
        exitReasonTracker.track()
        lastDataStorage.saveNewTime(currentDateTime.value)
        installerInfoTracker.track()
        appInstanceIdTracker.track()
        sdkVersionsTracker.track()
        powerTracker.init()
        AnalyticsEvent.trackAppUpdate()
        remoteConfigManager.initLocalConfig(appKey.value, appInfo.version.name)
        advertisingId.init()
        appStarted.complete(Unit)
        changeState(SayKitInitState.AppStartInitialized)
    }

    override suspend fun initFromGameStart(config: SayKitConfig, environmentParams: String?, callDuration: Duration) {
        appStarted.await()
        changeState(SayKitInitState.GameStartInitializing)
        localConfig.update(config)
        logger.logDebug("[Initializer] ${SKUtils.GetSayKitConfig(config)}, environmentParams=$environmentParams")
        notificationTracker.track()
        languageManager.trackLanguage()
        try {
            remoteConfigManager.loadFromInit()
        } catch (e: IllegalStateException) {
            // No config was ever taken in: the defaults of RemoteConfig stay in force.
            logger.logWarning("[Initializer] remote config", e)
            eventsTracker.track("sk_warning", extra = "[Initializer] ${e.message}")
        }
        remoteConfigManager.callRemoteConfigUpdatedCallback()
        tikTokSdk.init()
        AnalyticsEvent.trackVersionUpdate()
        PlatformManager.InitANRService()
        PlatformManager.TrackDeviceInfo()
        memoryTracker.track()
        ExternalEventManager.PingFacebook()
        FBPurchaseManager.Initialize()
        UserStateService.SessionStart()
        liveUpdatesManager.init()
        sayCatalogueManager.init()
        ImpressionLogManager.Init()
        suspendLaunch { AdsManager.initRoutine() }
        suspendLaunch { AdsManager.fetchRoutine() }
        suspendLaunch { AttributionManager.RunAttribution() }
        // A game that asks for notifications itself says so in its config.
        if (!config.customNotificationRequest) {
            suspendLaunch { NotificationManager.Init() }
        }
        AnalyticsEvent.trackSayKitLoadDuration(callDuration)
        AnalyticsEvent.trackApplicationLoadDuration()
        changeState(SayKitInitState.Done)
    }

    override fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback) {
        stateChangedCallback = callback
    }

    private suspend fun changeState(state: SayKitInitState) {
        currentState = state
        logger.logDebug("[Initializer] state=$state")
        withContext(coroutineContexts.work) {
            stateChangedCallback?.onInitStateChanged(state)
        }
    }
}
