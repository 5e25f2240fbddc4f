/*
 * Keeps the live-updates state (an enabled flag, a timer and the hashes of commands already sent),
 * fetches responses from the repository and turns them into events on a shared flow. init and
 * makeRequest each run their block under one mutex and in a NonCancellable context, so a started
 * read-apply-store sequence finishes even if the caller is cancelled, and two sequences never
 * interleave. init loads the stored hashes and timer before publishing the timer. Each request
 * applies config, commands, ads settings and ad config in that order, then stores the hashes and
 * timer. The logger, the command sender and the repository come from the delegated dependencies.
 */
package pellevan.saykit.feature.live_updates

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import pellevan.saykit.util.gson.type.SecondsDuration

internal class LiveUpdatesInteractorImpl(
    private val dependencies: LiveUpdatesInteractor.Dependencies
) : LiveUpdatesInteractor,
    LiveUpdatesInteractor.Dependencies by dependencies {

    /**
     * Created with no replay or buffer, so emit suspends until every current collector has taken
     * the value, and a value emitted while nothing collects is lost.
     */
    override val events = MutableSharedFlow<LiveUpdatesEvent>()

    /**
     * Guards enabled, timer and hashes; both initBlock and makeRequestBlock hold it for their
     * whole run.
     */
    val mutex = Mutex()

    var enabled: Boolean = true
    var timer: Duration = 15.toDuration(DurationUnit.SECONDS)
    var hashes: List<String> = emptyList()

    init {
        logger.logDebug("[LiveUpdates][Interactor] enabled=${enabled}, timer=${timer}, hashes=${hashes}")
    }

    override suspend fun init() {
        withContext(NonCancellable) { initBlock(this@LiveUpdatesInteractorImpl) }
    }

    override suspend fun makeRequest(kind: LiveUpdatesKind) {
        withContext(NonCancellable) { makeRequestBlock(this@LiveUpdatesInteractorImpl, kind) }
    }

    suspend fun processConfig(config: LiveUpdatesResponse.Config?) {
        config ?: return
        enabled = config.enabled.value
        timer = config.timer.value
        logger.logDebug("[LiveUpdates][Interactor][config] enabled=${enabled}, timer=${timer}")
        updateTimer()
    }

    // A disabled or non-positive timer is published as zero.
    suspend fun updateTimer() {
        // For example, enabled with 15 s publishes 15 s, while disabled, or enabled with a timer
        // of -5 s, publishes zero.
        val timer = if (enabled && this.timer > Duration.ZERO) this.timer else Duration.ZERO
        events.emit(LiveUpdatesEvent.Timer(timer))
    }

    // Each command is sent only once, tracked by its hash.
    fun processCommands(commands: List<LiveUpdatesResponse.Command>) {
        commands.forEach { command ->
            if (command.hash !in hashes) {
                liveUpdatesCommandSender.send(command)
                // The hash is added only after sending, so a repeated hash later in the same list
                // is also skipped, and a command whose send throws is not marked as sent.
                hashes += command.hash
            }
        }
    }

    suspend fun processAdsSettings(adsSettings: LiveUpdatesResponse.AdsSettings?) {
        adsSettings ?: return
        events.emit(
            LiveUpdatesEvent.AdsSettings(
                adsSettings.interstitialFloors,
                adsSettings.interstitialFloorExtra,
                adsSettings.rewardedFloors,
                adsSettings.rewardedFloorExtra
            )
        )
    }

    suspend fun processAdConfig(adConfig: LiveUpdatesResponse.AdConfig?) {
        adConfig ?: return
        val minPlayingTime = adConfig.interstitialMinPlayingTime.value
        val showTimeout = adConfig.interstitialTimeout.value
        logger.logDebug("[LiveUpdates][Interactor][adConfig] interstitialMinPlayingTime=${minPlayingTime}, interstitialTimeout=${showTimeout}")
        events.emit(LiveUpdatesEvent.InterstitialSkipParams(minPlayingTime, showTimeout))
    }

    /**
     * Only hashes and timer are stored, so enabled keeps its current value, which starts as true;
     * a missing record leaves every field unchanged.
     */
    suspend fun readFromStorage() {
        val data = liveUpdatesRepository.readData() ?: return
        hashes = data.hashes
        timer = data.config.timer.value
    }

    suspend fun writeToStorage() {
        val timer = SecondsDuration(this.timer)
        val config = LiveUpdatesData.Config(timer)
        val data = LiveUpdatesData(config, hashes)
        liveUpdatesRepository.writeData(data)
    }
}

// Reads the stored hashes and timer, then publishes the timer.
private suspend fun initBlock(interactor: LiveUpdatesInteractorImpl) = with(interactor) {
    mutex.withLock {
        readFromStorage()
        updateTimer()
    }
}

// One request at a time. A failed request changes nothing; an answer is applied and the hashes
// and timer are stored.
private suspend fun makeRequestBlock(interactor: LiveUpdatesInteractorImpl, kind: LiveUpdatesKind) = with(interactor) {
    mutex.withLock {
        // Only InterstitialLoaded supplies network and cpm; every other kind sends a null
        // interstitial part.
        val interstitial = (kind as? LiveUpdatesKind.InterstitialLoaded)?.let {
            LiveUpdatesRequest.Interstitial(network = it.network, cpm = it.cpm)
        }
        val request = LiveUpdatesRequest(kind = kind.name, interstitial = interstitial, floorExtra = kind.floorExtra)
        val response = liveUpdatesRepository.loadResponse(request) ?: return@withLock
        processConfig(response.config)
        processCommands(response.commands)
        processAdsSettings(response.adsSettings)
        processAdConfig(response.adConfig)
        writeToStorage()
    }
}
