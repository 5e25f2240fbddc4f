package pellevan.saykit.feature.playing_time

import kotlin.time.Duration
import pellevan.saykit.common.Storage
import pellevan.saykit.platform.Logger
import pellevan.shared.platform.CurrentDuration

internal interface PlayingTimeManager {
    val value: Duration
    fun setEnabled(enabled: Boolean)

    interface Dependencies {
        val currentDuration: CurrentDuration
        val logger: Logger
        val storage: Storage
    }
}

internal fun PlayingTimeManager(dependencies: PlayingTimeManager.Dependencies): PlayingTimeManager {
    return object : PlayingTimeManager, PlayingTimeManager.Dependencies by dependencies {
        /**
         * Starts disabled, so no time accrues until setEnabled(true) is called.
         */
        private var enabled = false
        /**
         * Resumes from the total saved in storage.
         */
        private var playingDuration = storage.playingTime
        private var startDuration = currentDuration.value

        override val value: Duration
            @Synchronized get() {
                update()
                return playingDuration
            }

        @Synchronized
        override fun setEnabled(enabled: Boolean) {
            if (enabled == this.enabled) {
                return
            }
            logger.logDebug("[PlayingTime] enabled=$enabled")
            if (enabled) {
                // Reset the start point so time spent while disabled is not counted.
                startDuration = currentDuration.value
            } else {
                // Add the time since the last update before disabling; after that, update() does
                // nothing.
                update(disabling = true)
            }
            this.enabled = enabled
        }

        private fun update(disabling: Boolean = false) {
            if (!enabled) {
                return
            }
            val newDuration = currentDuration.value
            // Nothing is added within the same whole second, and the start point stays put, so no
            // time is lost. From 10.2s to 10.9s this returns early; at 11.1s it adds 0.9s. Disabling
            // adds it at once, as the next enable moves the start point.
            if (!disabling && startDuration.inWholeSeconds == newDuration.inWholeSeconds) {
                return
            }
            val differenceDuration = newDuration - startDuration
            playingDuration += differenceDuration
            logger.logDebug("[PlayingTime] time=$playingDuration")
            startDuration = newDuration
            // Every accrual is saved right away, so the saved total lags by at most the time since
            // the last update.
            storage.playingTime = playingDuration
        }

        init {
            logger.logDebug("[PlayingTime] enabled=$enabled, time=$playingDuration")
        }
    }
}
