package pellevan.saykit.feature.ad.banner

import kotlin.time.Duration
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.launch
import pellevan.saykit.util.asBoolean

/**
 * Measures how long the banner has been without fill: from the first failed load since the last
 * reset, counted only while the banner is visible, the device online and the game in front. Each
 * such failure is tracked as banner_no_fill, unless the user is premium or remote config turns the
 * no-fill events off. Hiding the banner or losing the network resets the time.
 */
internal class AdBannerNoFillTrackerImpl(
    dependencies: AdBannerNoFillTracker.Dependencies,
) : AdBannerNoFillTracker, AdBannerNoFillTracker.Dependencies by dependencies {

    // The time of the first failure since the last reset; null when there is none.
    private var errorStart: Duration? = null

    init {
        // Launched, not read here: the banner manager's loaders depend on this tracker.
        coroutineScopeLogic.launch {
            adBannerManager.visibilities.filterNot { it }.collect { resetTime() }
        }
        coroutineScopeLogic.launch {
            connectionInfo.connections.filterNot { it }.collect { resetTime() }
        }
    }

    override val timeSinceError: Duration
        @Synchronized get() = errorStart?.let { timeDiffer.getDiff(it) } ?: Duration.ZERO

    @Synchronized
    override fun resetTime() {
        errorStart = null
    }

    override fun nativeLoaded() {
        logger.logDebug("[AdBannerNoFillTracker][nativeLoaded]")
    }

    override fun nativeError() {
        failed("native")
    }

    override fun webLoaded() {
        logger.logDebug("[AdBannerNoFillTracker][webLoaded]")
    }

    override fun webError() {
        failed("web")
    }

    @Synchronized
    private fun failed(type: String) {
        if (!adBannerManager.visibilities.value) return
        if (!connectionInfo.connections.value) return
        if (!gameActivity.resumes.value) return
        val start = errorStart ?: currentDuration.value.also { errorStart = it }
        val since = timeDiffer.getDiff(start)
        logger.logDebug("[AdBannerNoFillTracker][failed] type=$type, since=$since")
        if (storage.premiums.value) return
        if (remoteConfigManager.remoteConfig.runtime.disable_no_fill_events.asBoolean) return
        eventsTracker.track(
            "banner_no_fill",
            param1 = since.inWholeSeconds.toInt(),
            extra = type,
        )
    }
}
