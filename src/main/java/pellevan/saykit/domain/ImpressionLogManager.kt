/*
 * Keeps a per-install record of ad impressions in impressions.json under the storage directory and
 * turns the running totals into milestone events. Init loads impressionData through read(), and
 * that must finish before impressions arrive. RunSavingImpression then launches SaveNewImpression
 * on the work scope, which reports revenue, appends the impression during the first seven days,
 * writes the file and calls CheckImpressionStates. That check matches the names from
 * GenerateStates against the remote-config ping list and sends each match once, recording it in
 * analyzedEvents so the written file prevents repeats across launches. File access waits for
 * migration, and read, parse and write failures are logged, tracked and reported instead of
 * thrown.
 */
package pellevan.saykit.domain

import android.os.Bundle
import java.io.File
import kotlin.math.truncate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saykit.SKManager
import pellevan.saykit.ServiceLocator
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.FileManager
import pellevan.saykit.common.JsonParser
import pellevan.saykit.common.Storage
import pellevan.saykit.common.StorageFile
import pellevan.saykit.data.ImpressionData
import pellevan.saykit.data.ImpressionObject
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.asInt
import pellevan.saykit.util.exists
import pellevan.shared.platform.CurrentDuration

internal object ImpressionLogManager {

    private val coroutineScopeWork: CoroutineScope by ServiceLocator.coroutineScopeWork
    private val currentDuration: CurrentDuration by ServiceLocator.currentDuration
    private val eventsTracker: EventsTracker by ServiceLocator.eventsTracker
    private val fileManager: FileManager by ServiceLocator.fileManager
    private val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    private val jsonParser: JsonParser by ServiceLocator.jsonParser
    private val logger: Logger by ServiceLocator.logger
    private val migrationManager: MigrationManager by ServiceLocator.migrationManager
    private val remoteConfigManager: RemoteConfigManager by ServiceLocator.remoteConfigManager
    private val storage: Storage by ServiceLocator.storage
    private val storageFile: StorageFile by ServiceLocator.storageFile

    /**
     * Shared in-memory record that the save path changes and writes back whole; it starts empty
     * until Init replaces it with the stored copy.
     */
    var impressionData: ImpressionData = ImpressionData()

    /**
     * Resolved once, when the object is first used, from the storage directory value at that
     * moment.
     */
    private val file: File = File(storageFile.value, "impressions.json")

    suspend fun CheckImpressionStates() {
        try {
            // ping_events is one comma-separated string; an empty string means nothing is tracked
            // and the method only logs.
            val events = remoteConfigManager.remoteConfig.ads_settings.ping_events
            if (events.isNotEmpty()) {
                // The split does not trim, so a list written as "a, b" yields " b", which never
                // equals a generated name.
                val trackingEvents = events.split(',')
                GenerateStates().forEach { event ->
                    if (trackingEvents.contains(event) && !impressionData.analyzedEvents.contains(event)) {
                        ExternalEventManager.apply {
                            TrackFirebaseEvent(event, "")
                            TrackFacebookEvent(event, "")
                        }
                        AnalyticsEvent.trackEvent(event)
                        impressionData.analyzedEvents.add(event)
                    }
                }
                // The record is written even when no new event was sent.
                write(impressionData)
            } else {
                SayKitDebug.Log("ImpressionLogManager. Server events not found")
            }
        } catch (e: Throwable) {
            // Any failure, including one from the trackers, is only logged, so the caller carries
            // on.
            SayKitDebug.Log(e.message ?: "")
        }
    }


    // Builds "imp_d<day>_<n>" and "ltv_d<day>_<n>" state names from the stored impressions.
    private fun GenerateStates(): MutableList<String> {
        var impresions = 0
        var revenue = 0f
        var maxDateTime = 0
        var minDateTime = 0

        // Totals cover every stored impression, and the time span runs from the first start to the
        // latest timestamp.
        impressionData.data.forEach {
            // An impression of type "r" adds two to the count; every other type adds one.
            if (it.type == "r") {
                impresions += 2
            } else {
                impresions += 1
            }
            revenue += it.cpm
            if (maxDateTime < it.timestamp) {
                maxDateTime = it.timestamp
            }
            // Zero doubles as "not set yet", so the first timestamp seen always becomes the
            // minimum.
            if (minDateTime > it.timestamp || minDateTime == 0) {
                minDateTime = it.timestamp
            }
        }

        // With no stored start time, the start is set one second before the earliest impression,
        // so that impression already lies inside a started day.
        if (impressionData.firstStartTimestamp == 0) {
            impressionData.firstStartTimestamp = minDateTime - 1
        }
        // Example: start 1000 and latest 91000 give 90000 s, or 1.04 days, so 1 finished day; the
        // leftover is positive, so daysWithStartedState is 2. Exactly 86400 s gives 1 with no
        // leftover and stays 1.
        val dayWithFinishStates = truncate(
            (maxDateTime - impressionData.firstStartTimestamp).toFloat() / 3600 / 24
        ).toInt()
        val daysWithLeftovers =
            (maxDateTime - impressionData.firstStartTimestamp).toFloat() / 3600 / 24
        val daysWithStartedState = ((daysWithLeftovers - dayWithFinishStates) > 0).let {
            if (it) dayWithFinishStates + 1 else dayWithFinishStates
        }

        val states = mutableListOf<String>()

        // Example: one "r" impression and one of another type give imp_d2_1 to imp_d2_3; with no
        // impressions the range 1..0 is empty and nothing is added.
        for (i in 1..impresions) {
            states.add("imp_d" + daysWithStartedState + "_" + i)
        }

        // Revenue is scaled by 100 and truncated, one name per step: a summed cpm of 0.017 gives
        // 1, so only ltv_d2_1; float rounding can land just below a whole step.
        for (i in 1..truncate(revenue * 100).toInt()) {
            states.add("ltv_d" + daysWithStartedState + "_" + i)
        }

        return states
    }

    suspend fun SaveNewImpression(impressionObject: ImpressionObject, cpm: Float) {
        try {
            // The cpm is copied onto the object and revenue events are sent only for a positive
            // cpm, and this happens before the week check, so they still fire after day seven.
            if (cpm > 0) {
                impressionObject.cpm = cpm
                ExternalEventManager.apply {
                    TrackFirebaseEventWithValue("ads_earnings", cpm)
                    // The same cpm is passed as the amount and also stored in the bundle under
                    // "ads_earnings".
                    Bundle().apply {
                        putString("extra", "ads_earnings")
                        putFloat("ads_earnings", cpm)
                        TrackFullFacebookEvent("Donate", cpm, this)
                    }
                }
            }

            // Impressions are only collected during the first week after the first start.
            val daysSinceFirstStart = truncate(
                (SKUtils.getCurrentTimestamp() - impressionData.firstStartTimestamp).toFloat() / 3600 / 24
            ).toInt()
            if (daysSinceFirstStart >= 7) {
                return
            }
            // The impression is stored and written before the check, so it counts toward the
            // states.
            impressionData.data.add(impressionObject)
            write(impressionData)
            CheckImpressionStates()
        } catch (e: Throwable) {
            SayKitDebug.Log(e.message ?: "")
        }
    }

    /**
     * Returning null on failure lets read() fall back to a fresh record.
     */
    private fun deserializeData(json: String): ImpressionData? {
        return try {
            jsonParser.deserializeImpressionData(json)
        } catch (e: Throwable) {
            logger.logError("[ImpressionLogManager][deserializeData]", e)
            eventsTracker.track("sk_exception", extra = "[ImpressionLogManager][deserializeData]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
            null
        }
    }

    /**
     * The three fallbacks set the start time on the current object and write it. A missing file
     * counts as a first run, so the start is now, while an unreadable or unparsable file uses the
     * start time kept in storage. Only a parsed file comes back as a new object, which Init then
     * assigns.
     */
    suspend fun read(): ImpressionData {
        migrationManager.waitMigration()
        if (!file.exists) {
            impressionData.firstStartTimestamp = currentDuration.value.inWholeSeconds.asInt
            write(impressionData)
            return impressionData
        }
        val json = readFile()
        if (json == null) {
            impressionData.firstStartTimestamp = storage.firstStartTime.inWholeSeconds.asInt
            write(impressionData)
            return impressionData
        }
        val data = deserializeData(json)
        if (data == null) {
            impressionData.firstStartTimestamp = storage.firstStartTime.inWholeSeconds.asInt
            write(impressionData)
            return impressionData
        }

        return data
    }

    private fun readFile(): String? {
        return try {
            fileManager.read(file)
        } catch (e: Throwable) {
            logger.logError("[ImpressionLogManager][readFile]", e)
            eventsTracker.track("sk_exception", extra = "[ImpressionLogManager][readFile]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
            null
        }
    }

    private fun serializeData(data: ImpressionData): String? {
        return try {
            jsonParser.serializeImpressionData(data)
        } catch (e: Throwable) {
            logger.logError("[ImpressionLogManager][serializeData]", e)
            eventsTracker.track("sk_exception", extra = "[ImpressionLogManager][serializeData]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
            null
        }
    }

    suspend fun write(data: ImpressionData) {
        migrationManager.waitMigration()
        // A serialization failure skips the write, leaving the previous file content in place.
        val json = serializeData(data) ?: return
        writeFile(json)
    }

    private fun writeFile(json: String) {
        try {
            // Failures are logged and reported but not passed to the caller, so the in-memory data
            // can stay ahead of the file.
            fileManager.write(file, json)
        } catch (e: Throwable) {
            logger.logError("[ImpressionLogManager][writeFile]", e)
            eventsTracker.track("sk_exception", extra = "[ImpressionLogManager][writeFile]", extra2 = e.message)
            firebaseCrashlyticsWrapper.recordException(e)
        }
    }

    suspend fun Init() {
        // This must complete before saves start, or they work on the empty default record.
        impressionData = ImpressionLogManager.read()
    }

    fun RunSavingImpression(impressionObject: ImpressionObject, cpm: Float) {
        // The flag comes from SKManager's config, and only 0 enables saving. The save runs
        // detached, so callers return at once.
        if (SKManager.remoteConfig.runtime.disable_imp_manager == 0) {
            coroutineScopeWork.launch {
                SaveNewImpression(impressionObject, cpm)
            }
        }
    }

}
