package pellevan.saykit.feature.live_updates

import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.FileManager
import pellevan.saykit.common.JsonParser
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.common.StorageFile
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger

/**
 * Storage and network access for live updates data.
 */
internal interface LiveUpdatesRepository {

    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val eventsTracker: EventsTracker
        val fileManager: FileManager
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val jsonParser: JsonParser
        val liveUpdatesHttpUrlFactory: LiveUpdatesHttpUrlFactory
        val logger: Logger
        val migrationManager: MigrationManager
        val networkClient: NetworkClient
        val storageFile: StorageFile
    }

    /**
     * The result may be null, so callers must handle the case where no data is returned.
     */
    suspend fun readData(): LiveUpdatesData?

    suspend fun writeData(data: LiveUpdatesData)

    /**
     * Always returns a response object, never null.
     */
    suspend fun loadResponse(request: LiveUpdatesRequest): LiveUpdatesResponse

}
