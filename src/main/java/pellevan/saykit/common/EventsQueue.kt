/*
 * Builds one flat Gson JSON record per analytics event by merging the caller's parameters with
 * device, app, SDK, session and player state read from the dependencies, logs it at debug level
 * and hands the string to EventsSender together with the immediate and priority flags. The factory
 * returns an anonymous object that delegates Dependencies to the given instance, so names such as
 * deviceId resolve to it directly. The segment and version getters are recomputed on every access
 * rather than cached.
 */
package pellevan.saykit.common

import com.google.gson.JsonObject
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.EventsSender
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.getAsInt
import pellevan.saykit.util.putProperty
import pellevan.shared.common.AppInfo

internal interface EventsQueue {
    fun track(
        event: String,
        param1: Int,
        param2: Int,
        param3: Int,
        param4: Int,
        extra: String?,
        extra2: String?,
        tag: String?,
        isImmediately: Boolean,
        isPriority: Boolean,
        session: String,
        time: String,
    )

    /**
     * Every collaborator listed here is read during each track call; nothing is cached between
     * events.
     */
    interface Dependencies {
        val eventsSender: EventsSender
        val advertisingId: AdvertisingId
        val appInfo: AppInfo
        val currentSequence: CurrentSequence
        val deviceId: DeviceId
        val deviceInfo: DeviceInfo
        val experimentDeviceId: ExperimentDeviceId
        val localConfig: LocalConfig
        val logger: Logger
        val playerId: PlayerId
        val playingTimeManager: PlayingTimeManager
        val priorityChecker: PriorityChecker
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
        val storage: Storage
    }
}

internal fun EventsQueue(dependencies: EventsQueue.Dependencies): EventsQueue =
    object : EventsQueue, EventsQueue.Dependencies by dependencies {

        // A non-negative local override takes precedence over the remote segment.
        private val segment: Int get() {
            val overrideSegment = localConfig.value.overrideAnalyticSegment
            if (overrideSegment >= 0) {
                return overrideSegment
            }

            // Reached when the override is negative, for example -1, so the remote runtime segment
            // applies instead.
            return remoteConfigManager.remoteConfig.runtime.segment
        }

        // Appends the segment only when it is positive: app version "1.2" with segment 3 gives
        // "1.2.3", while segment 0 or any negative value leaves "1.2".
        private val version: String get() = if (segment > 0) "${appInfo.version.name}.${segment}" else appInfo.version.name

        override fun track(
            event: String,
            param1: Int,
            param2: Int,
            param3: Int,
            param4: Int,
            extra: String?,
            extra2: String?,
            tag: String?,
            isImmediately: Boolean,
            isPriority: Boolean,
            session: String,
            time: String,
        ) {
            val jsonObject = JsonObject().apply {
                addProperty("device_id", deviceId.value)
                addProperty("device_name", deviceInfo.name)
                addProperty("device_os", deviceInfo.os)
                addProperty("idfa", advertisingId.value)
                addProperty("saykit", sdkInfo.code)
                // The sequence value is looked up by event name on every call.
                addProperty("sequence", currentSequence.get(event))
                addProperty("session", session)
                addProperty("time", time)
                addProperty("version", version)
                putProperty("edid", experimentDeviceId.value)

                addProperty("event", event)
                // Negative parameters are clamped to zero, so -5 is sent as 0 while 7 stays 7.
                addProperty("param1", maxOf(param1, 0))
                addProperty("param2", maxOf(param2, 0))
                addProperty("param3", maxOf(param3, 0))
                addProperty("param4", maxOf(param4, 0))
                // Null extra, extra2 and tag are sent as empty strings, so these keys are always
                // present in the payload.
                addProperty("extra", extra ?: "")
                addProperty("extra2", extra2 ?: "")
                addProperty("tag", tag ?: "")
                addProperty("hcurrency", storage.currencyHard)
                addProperty("scurrency", storage.currencySoft)
                addProperty("level", storage.level)
                // Playing time is truncated to whole seconds before the Int conversion, so 90.7
                // seconds is sent as 90.
                addProperty("ptime", playingTimeManager.value.inWholeSeconds.getAsInt())
                putProperty("player_id", playerId.value)
            }

            val json = jsonObject.toString()
            // The full payload, identifiers included, is written to the debug log.
            logger.logDebug("[EventsQueue] event=$event, json=$json")

            // The event counts as priority when the caller asks for it or the checker flags its
            // name; because of short-circuiting the checker is only consulted when isPriority is
            // false.
            eventsSender.send(isImmediately, isPriority || priorityChecker.isPriorityEvent(event), json)
        }
    }
