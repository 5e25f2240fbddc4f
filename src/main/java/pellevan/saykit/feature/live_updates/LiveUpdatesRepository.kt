/*
 * Keeps live update data as JSON in a file under the storage directory and loads server responses
 * over HTTP. File reads and writes first wait for migrationManager. Each stage (network, file,
 * parsing) catches its own failures, so callers see null or a skipped write instead of an
 * exception. Most failures also go to event tracking and Crashlytics through logError, while
 * cancellation is rethrown.
 */
package pellevan.saykit.feature.live_updates

import java.io.File
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.FileManager
import pellevan.saykit.common.JsonParser
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.common.StorageFile
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.NetworkError
import pellevan.saykit.util.suspendReadUtf8StringSafety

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
     * Returns null when there is no file yet, when reading fails or when the contents do not
     * parse.
     */
    suspend fun readData(): LiveUpdatesData?

    suspend fun writeData(data: LiveUpdatesData)

    /**
     * Null when the request or the parsing fails.
     */
    suspend fun loadResponse(request: LiveUpdatesRequest): LiveUpdatesResponse?

}

internal fun LiveUpdatesRepository(dependencies: LiveUpdatesRepository.Dependencies): LiveUpdatesRepository =
    object : LiveUpdatesRepository, LiveUpdatesRepository.Dependencies by dependencies {
        // The path is fixed at construction from storageFile.value.
        private val file = File(storageFile.value, "conversions.json")

        // Any throwable from the parser, not only a parse error, is reported and turned into null.
        private fun deserializeData(json: String) =
            try {
                jsonParser.deserializeLiveUpdatesData(json)
            } catch (throwable: Throwable) {
                logError("[LiveUpdates][Repository][deserializeData]", throwable)
                null
            }

        private fun deserializeResponse(json: String): LiveUpdatesResponse? =
            try {
                jsonParser.deserializeLiveUpdatesResponse(json)
            } catch (throwable: Throwable) {
                logError("[LiveUpdates][Repository][deserializeResponse]", throwable)
                null
            }

        // The request and the body read run on the work context with LOAD_TIMEOUT. A NetworkError
        // is fully reported, while other throwables only reach the logger.
        private suspend fun loadFromNetwork(httpUrl: HttpUrl): String? =
            try {
                withContext(coroutineContexts.work) {
                    networkClient.get(httpUrl, LOAD_TIMEOUT).suspendReadUtf8StringSafety()
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: NetworkError) {
                logError("[LiveUpdates][Repository][loadFromNetwork]", exception)
                null
            } catch (throwable: Throwable) {
                logger.logError("[LiveUpdates][Repository][loadFromNetwork]", throwable)
                null
            }

        // Reports one failure in three ways: a log entry, an sk_exception event with the message
        // as extra and the throwable's message as extra2, and a Crashlytics record.
        private fun logError(message: String, throwable: Throwable) {
            logger.logError(message, throwable)
            eventsTracker.track(
                "sk_exception",
                extra = message,
                extra2 = throwable.message,
            )
            firebaseCrashlyticsWrapper.recordException(throwable)
        }

        private suspend fun readFromFile(): String? {
            // The existence check and the read happen only after the migration wait returns;
            // writeToFile waits the same way.
            migrationManager.waitMigration()
            // No file yet is the first launch, not an error.
            if (!file.exists()) return null
            return try {
                fileManager.read(file)
            } catch (throwable: Throwable) {
                logError("[LiveUpdates][Repository][readFromFile]", throwable)
                null
            }
        }

        private fun serializeData(data: LiveUpdatesData): String? =
            try {
                jsonParser.serializeLiveUpdatesData(data)
            } catch (throwable: Throwable) {
                logError("[LiveUpdates][Repository][serializeData]", throwable)
                null
            }

        // A failed write is reported and then dropped, so writeData's caller cannot tell that it
        // failed.
        private suspend fun writeToFile(json: String) {
            migrationManager.waitMigration()
            try {
                fileManager.write(file, json)
            } catch (throwable: Throwable) {
                logError("[LiveUpdates][Repository][writeToFile]", throwable)
            }
        }

        // Returns null when the network step or the parsing fails; the raw JSON is logged before
        // it is parsed.
        override suspend fun loadResponse(request: LiveUpdatesRequest): LiveUpdatesResponse? {
            val url = liveUpdatesHttpUrlFactory.create(request)
            logger.logDebug("[LiveUpdates][Repository][loadResponse] url=$url")
            val json = loadFromNetwork(url) ?: return null
            logger.logDebug("[LiveUpdates][Repository][loadResponse] json=$json")
            return deserializeResponse(json)
        }

        override suspend fun readData(): LiveUpdatesData? {
            val json = readFromFile() ?: return null
            logger.logDebug("[LiveUpdates][Repository][readData] json=$json")
            return deserializeData(json)
        }

        override suspend fun writeData(data: LiveUpdatesData) {
            // If serializing fails, nothing is written and the previous file stays as it was.
            val json = serializeData(data) ?: return
            logger.logDebug("[LiveUpdates][Repository][writeData] json=$json")
            writeToFile(json)
        }
    }

/**
 * This timeout is passed to networkClient.get for each response load.
 */
private val LOAD_TIMEOUT = 5.seconds
