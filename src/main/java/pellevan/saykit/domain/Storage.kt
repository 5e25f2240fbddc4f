/*
 * Keeps a process-wide set of app flags and identifiers that are loaded once from a JSON file and
 * written back after each change. When the object is first used, it runs migration, then reads and
 * parses the file. If the file is missing, unreadable or unparsable, it falls back to a default
 * StorageData. Each property setter updates its field under the object's lock, then launches a
 * background job that snapshots every property through createStorageData, serializes the snapshot
 * and overwrites the file. Failures in reading, parsing, serializing or writing are logged,
 * tracked as an sk_exception event and recorded to Crashlytics rather than thrown.
 */
package pellevan.saykit.domain

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import pellevan.saykit.ServiceLocator
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.FileManager
import pellevan.saykit.common.JsonParser
import pellevan.saykit.common.StorageFile
import pellevan.saykit.data.StorageData
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.exists
import pellevan.shared.util.trimOrNullIfBlank

internal object Storage {

    /**
     * Property initializers run from top to bottom. This one and file can still use the getters
     * declared further down, because those getters have no backing field and read ServiceLocator
     * on each access.
     */
    private val singleWorkCoroutineContext: CoroutineContext = coroutineContexts.createSingleWork()

    private val file = File(storageFile.value, "storage.json")

    /**
     * Must stay below file, since read() uses it. The properties that follow take their starting
     * values from this single load.
     */
    private val initialData = read()

    private val coroutineContexts: CoroutineContexts
        get() = ServiceLocator.coroutineContexts.value

    private val coroutineScopeGlobal: CoroutineScope
        get() = ServiceLocator.coroutineScopeGlobal.value

    private val eventsTracker: EventsTracker
        get() = ServiceLocator.eventsTracker.value

    private val fileManager: FileManager
        get() = ServiceLocator.fileManager.value

    private val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        get() = ServiceLocator.firebaseCrashlyticsWrapper.value

    private val jsonParser: JsonParser
        get() = ServiceLocator.jsonParser.value

    private val logger: Logger
        get() = ServiceLocator.logger.value

    val migrationManager: MigrationManager
        get() = ServiceLocator.migrationManager.value

    private val storageFile: StorageFile
        get() = ServiceLocator.storageFile.value

    // Every change is persisted to the storage file in the background
    var adsGroupPeriodEnds = initialData.adsGroupPeriodEnds
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    var adsGroupPeriodImpressions = initialData.adsGroupPeriodImpressions
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    /**
     * Maps to the StorageData field spelled consetWasGranted, both here and in createStorageData.
     */
    var consentWasGranted = initialData.consetWasGranted
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    /**
     * The loaded value passes through trimOrNullIfBlank before it becomes the starting value, and
     * playerId below does the same.
     */
    var idfv = initialData.idfv.trimOrNullIfBlank()
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    var isPremium = initialData.isPremium
        /**
         * JvmName gives Java callers getIsPremium/setIsPremium instead of the isPremium/setPremium
         * accessors that Kotlin generates for an is-prefixed property.
         */
        @JvmName("getIsPremium") @Synchronized get
        @JvmName("setIsPremium") @Synchronized set(value) {
            field = value
            write()
        }

    var isSmartUser = initialData.isSmartUser
        @JvmName("getIsSmartUser") @Synchronized get
        @JvmName("setIsSmartUser") @Synchronized set(value) {
            field = value
            write()
        }

    var overriddenSystemLanguage = initialData.overriddenSystemLanguage
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    var playerId = initialData.playerId.trimOrNullIfBlank()
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    var rateAppPopupWasShowed = initialData.rateAppPopupWasShowed
        @Synchronized get
        @Synchronized set(value) {
            field = value
            write()
        }

    /**
     * Shares the object's lock with the property accessors, so the snapshot holds one consistent
     * set of values even while other threads are setting properties.
     */
    @Synchronized
    fun createStorageData(): StorageData {
        return StorageData().also { data ->
            data.adsGroupPeriodEnds = adsGroupPeriodEnds
            data.adsGroupPeriodImpressions = adsGroupPeriodImpressions
            data.consetWasGranted = consentWasGranted
            data.idfv = idfv
            data.isPremium = isPremium
            data.isSmartUser = isSmartUser
            data.overriddenSystemLanguage = overriddenSystemLanguage
            data.playerId = playerId
            data.rateAppPopupWasShowed = rateAppPopupWasShowed
        }
    }

    private fun deserializeData(json: String): StorageData? {
        return try {
            jsonParser.deserializeStorageData(json)
        } catch (e: Throwable) {
            logger.logError("[Storage][deserializeData]", e)
            eventsTracker.track(event = "sk_exception", extra = "[Storage][deserializeData]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
            null
        }
    }

    private fun read(): StorageData {
        // Migration finishes before the existence check, so the read below sees the file as it is
        // after migration.
        migrationManager.migrateIfNeeded()

        if (file.exists.not()) {
            return StorageData()
        }

        // A read failure or a parse failure on the next line both fall back to a fresh
        // StorageData, so the properties start from its defaults instead of the object failing to
        // initialize.
        val json = readFile() ?: return StorageData()

        return deserializeData(json) ?: StorageData()
    }

    private fun readFile(): String? {
        return try {
            fileManager.read(file)
        } catch (e: Throwable) {
            logger.logError("[Storage][readFile]", e)
            eventsTracker.track(event = "sk_exception", extra = "[Storage][readFile]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
            null
        }
    }

    /**
     * Returns null on failure, so write() skips the write and the previous file contents stay as
     * they were.
     */
    fun serializeData(data: StorageData): String? {
        return try {
            jsonParser.serializeStorageData(data)
        } catch (e: Throwable) {
            logger.logError("[Storage][serializeData]", e)
            eventsTracker.track(event = "sk_exception", extra = "[Storage][serializeData]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
            null
        }
    }

    private fun write() {
        // The job reads the properties when it runs, not when it was launched. So after several
        // quick changes, each job may write the latest state rather than the value that triggered
        // it.
        coroutineScopeGlobal.launch(singleWorkCoroutineContext) {
            val storageData = createStorageData()
            val json = serializeData(storageData) ?: return@launch
            writeFile(json)
        }
    }

    /**
     * Errors are reported but not rethrown, so after a failed write the in-memory values are ahead
     * of the file until a later write succeeds.
     */
    fun writeFile(json: String) {
        try {
            fileManager.write(file, json)
        } catch (e: Throwable) {
            logger.logError("[Storage][writeFile]", e)
            eventsTracker.track(event = "sk_exception", extra = "[Storage][writeFile]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
        }
    }
}
