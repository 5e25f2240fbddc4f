package pellevan.saykit.feature.live_updates

import kotlinx.coroutines.flow.SharedFlow
import pellevan.saykit.platform.Logger

/**
 * Sends the live updates requests, keeps the command hashes and timer in storage and publishes
 * what the responses set.
 */
internal interface LiveUpdatesInteractor {
    val events: SharedFlow<LiveUpdatesEvent>

    suspend fun init()
    suspend fun makeRequest(kind: LiveUpdatesKind)

    interface Dependencies {
        val liveUpdatesCommandSender: LiveUpdatesCommandSender
        val liveUpdatesRepository: LiveUpdatesRepository
        val logger: Logger
    }
}

internal fun LiveUpdatesInteractor(dependencies: LiveUpdatesInteractor.Dependencies): LiveUpdatesInteractor =
    LiveUpdatesInteractorImpl(dependencies)
