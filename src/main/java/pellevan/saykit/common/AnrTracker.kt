package pellevan.saykit.common

import kotlin.time.Duration
import pellevan.saykit.manager.CurrentViewManager
import pellevan.saykit.model.AnrType
import pellevan.saykit.platform.AnrHandler
import pellevan.saykit.platform.ApplicationStatus
import pellevan.saykit.platform.GameKiller
import pellevan.saykit.platform.Logger

/**
 * Reports the main thread's stalls as "anr" events and, as anrType says, ends the game.
 */
internal interface AnrTracker {
    fun start(timeout: Duration, anrType: AnrType?)

    interface Dependencies {
        val anrHandler: AnrHandler
        val applicationStatus: ApplicationStatus
        val currentViewManager: CurrentViewManager
        val eventsTracker: EventsTracker
        val gameKiller: GameKiller
        val logger: Logger
        val throwableFormatter: ThrowableFormatter
    }
}
