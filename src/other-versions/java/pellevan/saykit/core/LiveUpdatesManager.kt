/*
 * Routes incoming AdEvents, under one monitor lock, to the session store, persistence, task
 * queues, analytics, an event flow or local state. It runs Triggers one at a time under a
 * coroutine mutex that also guards config syncing. The two background loops start in init only if
 * the feature is enabled at construction. isEnabled is re-read on each access, so a later runtime
 * toggle affects onAdClosed, syncConfig and handleTrigger but does not start or stop the loops.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LiveUpdatesManager(private val dependencies: AppComponents) :
    LiveUpdatesApi, LiveUpdatesDependencies {

    /**
     * With one extra buffer slot and DROP_OLDEST, tryEmit never fails or suspends: a lagging
     * collector sees newer events replace the buffered one, and events emitted with no collector
     * are discarded.
     */
    private val eventFlow =
        MutableSharedFlow<AdEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val triggerFlow = MutableSharedFlow<Trigger>()

    /**
     * A plain monitor is enough here because onEvent and onAdClosed never suspend while holding
     * it; adShowing and volume are written only under this lock.
     */
    private val eventLock = Any()
    /**
     * A Mutex rather than a monitor is needed because updateApi.sync and adLoader.load are held
     * across suspension; it keeps syncConfig and trigger handling from overlapping.
     */
    private val triggerMutex = Mutex()

    private var volume: Float? = null
    private var adShowing: Boolean = false

    override val updateApi: UpdateApi
        get() = dependencies.updateApi
    override val inPlayAds: InPlayAds
        get() = dependencies.inPlayAds
    override val sessionStore: SessionStore
        get() = dependencies.sessionStore
    override val logger: Logger
        get() = dependencies.logger

    // Re-read on every call so runtime config changes take effect immediately
    val isEnabled: Boolean
        get() = !dependencies.configProvider.config.runtime.disable_cv_manager.isTrue()

    override val configProvider: ConfigProvider
        get() = dependencies.configProvider
    override val scope: CoroutineScope
        get() = dependencies.scope
    override val analyticsTracker: AnalyticsTracker
        get() = dependencies.analyticsTracker
    override val persistence: Persistence
        get() = dependencies.persistence
    override val taskQueue: TaskQueue
        get() = dependencies.taskQueue
    override val adLoader: AdLoader
        get() = dependencies.adLoader
    override val eventSender: EventSender
        get() = dependencies.eventSender

    init {
        logger.log("[LiveUpdates][Manager] enabled=${isEnabled}")
        if (isEnabled) {
            // Both loops run on the shared scope, so they live as long as that scope, not this
            // object.
            scope.launch { runSyncLoop() }
            scope.launch { runTriggerLoop() }
        }
    }

    /**
     * isEnabled is not checked here, so events are dispatched even when the feature is disabled.
     */
    fun onEvent(event: AdEvent) {
        synchronized(eventLock) {
            logger.log("[LiveUpdates][Manager][onEvent] event=${event}")
            when (event) {
                is InPlayEvent -> {
                    // Type 1 requests a forced in-play display by raising a flag; the cast
                    // requires inPlayAds to be an AdManagerInPlay.
                    if (event.type == 1) {
                        val inPlay = dependencies.inPlayAds as AdManagerInPlay
                        inPlay.dependencies.logger.info("AdManagerInPlay", "forceDisplay", "Forced inplay ad requested")
                        inPlay.forceDisplayRequested.set(true)
                    }
                }

                is SessionEvent -> {
                    (dependencies.sessionStore as DefaultSessionStore).sessionInfo = SessionInfo(
                        event.sessionNumber,
                        event.sessionLength,
                        event.firstRun,
                        event.deviceClass
                    )
                }

                is StoreEvent -> {
                    persistence.save(event)
                }

                is AppEvent -> {
                    persistence.save(event)
                    // Runs every task type's queue synchronously, while still holding eventLock,
                    // after the app event is saved.
                    TaskType.all.forEach { type ->
                        dependencies.taskQueue.forType(type).run()
                    }
                }

                is SyncEvent -> {
                    // Launched so the suspending handler runs outside the monitor lock; onEvent
                    // returns before it finishes.
                    scope.launch { handleSyncEvent(event) }
                }

                is EmittedEvent -> {
                    eventFlow.tryEmit(event)
                }

                is AnalyticsEvent -> {
                    analyticsTracker.track(event)
                }

                is AdShowingEvent -> {
                    adShowing = event.isShowing
                }

                is VolumeEvent -> {
                    volume = event.volume
                }
            }
        }
    }

    /**
     * This is a no-op when disabled; it clears adShowing under the same lock as AdShowingEvent so
     * the two writes cannot interleave.
     */
    fun onAdClosed(type: AdType) {
        if(isEnabled.not()) return
        logger.log("[LiveUpdates][Manager][adClosed] type=$type")
        synchronized(eventLock) {
            adShowing = false
        }
    }

    /**
     * Returns at once; the actual work waits for triggerMutex in a new coroutine.
     */
    fun trigger(trigger: Trigger) {
        scope.launch { handleTrigger(trigger) }
    }

    suspend fun syncConfig() {
        if(isEnabled.not()) return
        logger.log("[LiveUpdates][Manager][init]")
        triggerMutex.withLock {
            updateApi.sync()
        }
    }

    suspend fun handleTrigger(trigger: Trigger) {
        triggerMutex.withLock {
            // The check sits inside the lock, so a trigger queued before a disable is skipped if
            // it runs after it, and return@withLock also skips the sync below.
            if (isEnabled.not()) return@withLock

            logger.log("[LiveUpdates][Manager][trigger] $trigger")

            when (trigger) {
                is ConfigTrigger -> {
                    eventSender.send(
                        ConfigEvent(
                            trigger.ysoadConfig,
                            trigger.ysoadPlacement,
                            trigger.ysoadExtra
                        )
                    )
                }

                is InterstitialTrigger -> {
                    adLoader.load(
                        trigger.adType,
                        trigger.config,
                        trigger.cached,
                        trigger.forceCache,
                        trigger.priority
                    )
                }

                is RewardedTrigger -> {
                    adLoader.load(
                        trigger.adType,
                        trigger.config,
                        trigger.placement,
                        trigger.loadAttempts,
                        trigger.loadInterval,
                        trigger.showAttempts
                    )
                }

                is BannerTrigger -> {
                    adLoader.load(trigger.request)
                }
            }

            // After the trigger is dispatched, sync runs with its key while the mutex is still
            // held, so the next trigger cannot start before this sync completes.
            updateApi.sync(trigger.key)
        }
    }

}
