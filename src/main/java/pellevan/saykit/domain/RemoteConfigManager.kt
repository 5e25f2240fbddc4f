/*
 * Loads, refreshes and caches the SDK's remote configuration from one shared object. Startup calls
 * InitializeLocalConfig, which prefers the per-app, per-version storage file and otherwise falls
 * back to the bundled asset, copying it into storage. Network refreshes go through
 * requestRemoteConfigUpdate, which picks either a whole-JSON download (v1) or a binary block
 * stream (v2) applied onto a deep copy of the current config. A successful load replaces Config,
 * reapplies the debug flags, tracks a config_loaded event and writes the result back to storage.
 * I/O, parsing and network failures are logged, tracked and turned into null so callers stop
 * early, while coroutine cancellation is rethrown.
 */
package pellevan.saykit.domain

import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

import org.json.JSONObject

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.data.ConfigMigrationResponseData
import pellevan.saykit.data.ESKCompressionType
import pellevan.saykit.data.RemoteConfig
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.util.addQueryParameter
import pellevan.saykit.util.exists
import pellevan.saykit.util.putQuery
import pellevan.saykit.util.NetworkError

object RemoteConfigManager {
    /**
     * Set to true after every requestRemoteConfigUpdate call, even when the download returned
     * early or failed, so it marks that an update was attempted.
     */
    @get:JvmName("getInitialized")
    var Initialized = false
        private set

    private val advertisingId by ServiceLocator.advertisingId
    private val appInfo by ServiceLocator.appInfo
    private val appKey by ServiceLocator.appKey
    private val appVersionWithSegment by ServiceLocator.appVersionWithSegment
    private val assets by ServiceLocator.assets
    private val brotliConverter by ServiceLocator.brotliConverter
    private val coroutineContexts by ServiceLocator.coroutineContexts
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val currentDateTime by ServiceLocator.currentDateTime
    private val currentDuration by ServiceLocator.currentDuration
    private val deviceId by ServiceLocator.deviceId
    private val experimentDeviceId by ServiceLocator.experimentDeviceId
    private val facebookSdkWrapper by ServiceLocator.facebookSdkWrapper
    private val fileManager by ServiceLocator.fileManager
    private val firstLaunchTime by ServiceLocator.firstLaunchTime
    private val gzipConverter by ServiceLocator.gzipConverter
    private val remoteConfigJsonFactory by ServiceLocator.remoteConfigJsonFactory
    private val remoteConfigUrlFactory by ServiceLocator.remoteConfigUrlFactory
    private val sdkInfo by ServiceLocator.sdkInfo
    private val storageFile by ServiceLocator.storageFile

    internal val eventsTracker by ServiceLocator.eventsTracker
    val logger by ServiceLocator.logger
    internal val networkClient by ServiceLocator.networkClient
    internal val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper

    /**
     * Starts as a default RemoteConfig from the init block and is only ever replaced whole. Both
     * downloads assign a new object here, and v2 builds that object on a deep copy of this one.
     */
    var Config: RemoteConfig
        private set

    @JvmField
    var remoteConfigUpdatedCallback: SayKitRemoteConfigUpdatedCallback? = null

    /**
     * Timeout in seconds for the migration request, and the fallback for downloads when
     * runtime.request_config_timeout is zero or negative.
     */
    private val _requestTimeout = 5
    /**
     * Becomes true once a config came from storage or assets, or once a download was also written
     * to storage. loadFromInit checks it after its update attempt.
     */
    private var isInitializedFromAnySource = false
    /**
     * Set on any non-empty network response, even if that response later fails to parse.
     */
    var loadedFromNetwork = false
        private set

    init {
        Config = RemoteConfig()
    }

    /**
     * Uses the current appKey and app version name, so it points at the same file that both
     * downloads write.
     */
    fun GetCachePath(): String {
        val file = getStorageFile(appKey.value, appInfo.version.name)
        return file.absolutePath
    }

    /**
     * Tries storage first, then assets. If both fail, Config keeps its previous value and only a
     * warning is logged and tracked. The file comes from the arguments, so it matches the download
     * cache only when they equal appKey.value and the app version name.
     */
    suspend fun InitializeLocalConfig(appKey: String, version: String) {
        val storageFile = getStorageFile(appKey, version)
        var config = readConfigFromStorage(storageFile)
        if (config != null) {
            // Try to use cached config.
            Config = config
            init(config)
            isInitializedFromAnySource = true
            logger.logDebug("[RemoteConfigManager] Init from storage")
            eventsTracker.track("config_loaded", extra = "cached")

            return
        }

        // Try to use default config.
        val assetName = getAssetName(appKey, version)
        // Besides parsing the asset, readConfigFromAssets writes it to the storage file, so the
        // next launch takes the cached branch. A failed write makes it return null even though the
        // asset parsed.
        config = readConfigFromAssets(assetName, storageFile)
        if (config == null) {
            logger.logWarning("[RemoteConfigManager] RemoteConfig cannot be loaded from assets/storage")
            eventsTracker.track("sk_warning", extra = "[RemoteConfigManager] RemoteConfig cannot be loaded from assets/storage")
        } else {
            Config = config
            init(config)
            isInitializedFromAnySource = true
            logger.logDebug("[RemoteConfigManager] Init from assets")
            eventsTracker.track("config_loaded", extra = "embedded")
        }
    }

    /**
     * The callback fires after the attempt whether or not the download succeeded.
     */
    suspend fun loadFromAttribution() {
        requestRemoteConfigUpdate()
        callRemoteConfigUpdatedCallback()
    }

    suspend fun loadFromInit() {
        requestRemoteConfigUpdate()
        // Throws IllegalStateException when no local source and no stored download has succeeded.
        // The update runs first, so a download that was written to storage satisfies the check.
        check(isInitializedFromAnySource) { "Remote config has not been initialized" }
    }

    /**
     * A network failure returns silently, and a parse failure leaves the response null. Only a
     * parsed reloadConfig equal to 1 triggers a full update followed by the callback.
     */
    suspend fun RequestConfigMigration(sourceVersion: String) {
        val url = GetMigrateUrl()
        // JSONObject.quote escapes and wraps the value, so a source of 1.2 yields {"source":
        // "1.2"}, and embedded quotes cannot break the JSON.
        val json = "{\"source\": ${JSONObject.quote(sourceVersion)}}"
        AnalyticsEvent.trackEvent("config_migration", 0, 0, 0, 0, sourceVersion)

        val response = getStringWithPost(url.toHttpUrl(), _requestTimeout.seconds, json) ?: return

        var newConfigResponse: ConfigMigrationResponseData?
        try {
            SayKitDebug.Log("SayKit: ReloadConfigManually: $response")
            newConfigResponse = JsonUtility.FromJson<ConfigMigrationResponseData>(response)
        } catch (ex: Throwable) {
            SayKitDebug.Log("SayKit: ReloadConfigManually error: ${ex.message}")
            newConfigResponse = null
        }

        if (newConfigResponse?.reloadConfig == 1) {
            SayKitDebug.Log("SayKit: ReloadConfigManually: Reload Config")
            requestRemoteConfigUpdate()
            callRemoteConfigUpdatedCallback()
        }
    }

    @JvmName("requestRemoteConfigUpdate")
    suspend fun requestRemoteConfigUpdate() {
        // v1 is used when the runtime disables v2 (disable_rc_v2 == 1) or when the current config
        // has no hash, as with a default RemoteConfig that has no hash value. Otherwise v2 is
        // used.
        if (Config.runtime.disable_rc_v2 == 1 || Config.runtime.hash.isEmpty()) {
            DownloadConfigV1()
        } else {
            DownloadConfigV2()
        }

        Initialized = true
    }

    fun RequestManualConfigUpdate(): Boolean {
        // A request is accepted only when strictly more than 15 seconds have passed. With the last
        // request at 100, a call at 115 returns false and a call at 116 returns true. The
        // timestamp is stored before launching, so repeat calls inside the window are rejected. A
        // true result means the update was started, not that it succeeded.
        if (SKUtils.getCurrentTimestamp() - _lastRequestManualConfigUpdateTimestamp > _requestManualConfigUpdateIntervalSeconds) {
            _lastRequestManualConfigUpdateTimestamp = SKUtils.getCurrentTimestamp()

            coroutineScopeLogic.launch {
                requestRemoteConfigUpdate()
                callRemoteConfigUpdatedCallback()
            }

            return true
        }

        return false
    }

    suspend fun callRemoteConfigUpdatedCallback() {
        // The callback runs on the work context. When no callback is set, nothing happens.
        withContext(coroutineContexts.work) {
            remoteConfigUpdatedCallback?.onRemoteConfigUpdated()
        }
    }

    fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback?) {
        remoteConfigUpdatedCallback = callback
    }

    /**
     * The response is the whole config as JSON. The timeout comes from the current config's
     * runtime: request_config_timeout 0 gives 5 s and 10 gives 10 s. The raw response string is
     * cached as is, not re-serialized.
     */
    suspend fun DownloadConfigV1() {
        val url = remoteConfigUrlFactory.createUrl()
        val timestampStart = SKUtils.getCurrentTimestampMs()
        val fallbackTimeout = _requestTimeout
        val remoteTimeout = Config.runtime.request_config_timeout
        val timeout = (if (remoteTimeout > 0) remoteTimeout else fallbackTimeout).seconds
        val json = remoteConfigJsonFactory.createJson(configVersion = 1)
        // A null result means the request failed. An empty string is not flagged as
        // network-loaded, but it still goes on to deserializeConfig.
        val response = getStringWithPost(url, timeout, json) ?: return
        if (response.isNotEmpty()) {
            loadedFromNetwork = true
        }

        val config = deserializeConfig(response) ?: return
        Config = config
        init(config)

        val elapsed = SKUtils.getCurrentTimestampMs() - timestampStart
        // The elapsed time runs from before the request to after init and excludes the storage
        // write. The Long value is narrowed with toInt.
        AnalyticsEvent.trackEvent(
            "config_loaded",
            Config.runtime.disable_rc_v2,
            elapsed.toInt(),
            0,
            0,
            "network",
            "v1",
        )

        val storageFile = getStorageFile(appKey.value, appInfo.version.name)
        writeFileToStorage(storageFile, response) ?: return
        // Reached only when the write succeeded, so a config that loaded but could not be cached
        // does not count for loadFromInit.
        isInitializedFromAnySource = true
    }

    /**
     * The response is a binary block stream. Blocks are applied to Config.DeepCopy(), so a failure
     * partway through discards the copy and leaves the live Config untouched. Unlike v1, the
     * merged config is serialized for storage.
     */
    suspend fun DownloadConfigV2() {
        val url = remoteConfigUrlFactory.createUrl()
        val timestampStart = SKUtils.getCurrentTimestampMs()
        val fallbackTimeout = _requestTimeout
        val remoteTimeout = Config.runtime.request_config_timeout
        val timeout = (if (remoteTimeout > 0) remoteTimeout else fallbackTimeout).seconds
        val json = remoteConfigJsonFactory.createJson(configVersion = 2)
        val response = getBytesWithPost(url, timeout, json) ?: return
        if (response.isNotEmpty()) {
            loadedFromNetwork = true
        }

        val timestampEnd = SKUtils.getCurrentTimestampMs()
        val config = Config.DeepCopy()
        val countOfSets = deserializeConfigBlocks(response, config) ?: return
        Config = config
        init(config)

        val elapsedMs = SKUtils.getCurrentTimestampMs() - timestampStart
        // timestampEnd was taken after the response arrived, so decodedMs covers the copy, block
        // decoding and init, while elapsedMs also includes the request.
        val decodedMs = SKUtils.getCurrentTimestampMs() - timestampEnd
        AnalyticsEvent.trackEvent(
            "config_loaded",
            elapsedMs.toInt(),
            countOfSets,
            decodedMs.toInt(),
            0,
            "network",
            Config.runtime.hash,
        )

        val storageFile = getStorageFile(appKey.value, appInfo.version.name)
        writeConfigToStorage(storageFile, Config) ?: return
        isInitializedFromAnySource = true
    }

    /**
     * Runs the request on the work context. CancellationException is rethrown so coroutine
     * cancellation still propagates. Any other throwable is logged and tracked, and null is
     * returned. Only NetworkError is also sent to Crashlytics.
     */
    private suspend fun getBytesWithPost(
        url: HttpUrl,
        timeout: Duration,
        json: String,
    ): ByteArray? {
        val logTag = "[RemoteConfigManager][getBytesWithPost] url=$url"
        logger.logDebug(logTag)
        try {
            return withContext(coroutineContexts.work) {
                networkClient.requestBytes(url, timeout, json)
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (throwable: Throwable) {
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            if (throwable is NetworkError) {
                firebaseCrashlyticsWrapper.recordException(throwable)
            }
            return null
        }
    }

    /**
     * Same error handling as getBytesWithPost, but for a string body. Its log tag reads
     * postJsonToNetwork.
     */
    private suspend fun getStringWithPost(
        url: HttpUrl,
        timeout: Duration,
        json: String,
    ): String? {
        val logTag = "[RemoteConfigManager][postJsonToNetwork] url=$url"
        logger.logDebug(logTag)
        try {
            return withContext(coroutineContexts.work) {
                networkClient.requestString(url, timeout, json)
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (throwable: Throwable) {
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            if (throwable is NetworkError) {
                firebaseCrashlyticsWrapper.recordException(throwable)
            }
            return null
        }
    }

    /**
     * Applies the runtime debug flags to SayKit logging and to the Facebook SDK. It is called
     * after each replacement of Config so the flags follow the active config.
     */
    private fun init(config: RemoteConfig) {
        SayKitDebug.InitDebugLogs(config.runtime.debug)
        facebookSdkWrapper.setDebugEnabled(config.runtime.debugMode)
    }

    suspend fun readConfigFromAssets(
        assetName: String,
        storageFile: File,
    ): RemoteConfig? {
        val content = readFileFromAssets(assetName) ?: return null
        val config = deserializeConfig(content) ?: return null
        writeFileToStorage(storageFile, content) ?: return null
        return config
    }

    private fun readConfigFromStorage(file: File): RemoteConfig? {
        // A missing file returns null without logging. Read and parse errors are logged by the
        // helpers.
        if (!file.exists) return null
        val content = readFileFromStorage(file) ?: return null
        return deserializeConfig(content)
    }

    /**
     * Catches every throwable and, unlike the network helpers, reports each failure to
     * Crashlytics.
     */
    private fun deserializeConfig(json: String): RemoteConfig? {
        try {
            return pellevan.saykit.JsonManager.deserializeRemoteConfig(json)
        } catch (throwable: Throwable) {
            val logTag = "[RemoteConfigManager][deserializeConfig]"
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            firebaseCrashlyticsWrapper.recordException(throwable)
            return null
        }
    }

    private fun serializeConfig(data: RemoteConfig): String? {
        try {
            return pellevan.saykit.JsonManager.serializeRemoteConfig(data)
        } catch (throwable: Throwable) {
            val logTag = "[RemoteConfigManager][serializeConfig]"
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            firebaseCrashlyticsWrapper.recordException(throwable)
            return null
        }
    }

    /**
     * Cancellation is rethrown because this function suspends. The other helpers here are not
     * suspending and catch everything.
     */
    suspend fun readFileFromAssets(name: String): String? {
        try {
            return assets.read(name)
        } catch (exception: CancellationException) {
            throw exception
        } catch (throwable: Throwable) {
            val logTag = "[RemoteConfigManager][readFileFromAssets]"
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            firebaseCrashlyticsWrapper.recordException(throwable)
            return null
        }
    }

    private fun readFileFromStorage(file: File): String? {
        try {
            return fileManager.read(file)
        } catch (throwable: Throwable) {
            val logTag = "[RemoteConfigManager][readFileFromStorage]"
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            firebaseCrashlyticsWrapper.recordException(throwable)
            return null
        }
    }

    /**
     * Returns Unit on success and null on failure, so callers can write ?: return. A serialization
     * failure skips the write.
     */
    private fun writeConfigToStorage(
        file: File,
        config: RemoteConfig,
    ): Unit? {
        val content = serializeConfig(config) ?: return null
        return writeFileToStorage(file, content)
    }

    private fun writeFileToStorage(
        file: File,
        content: String,
    ): Unit? {
        try {
            fileManager.write(file, content)
        } catch (throwable: Throwable) {
            val logTag = "[RemoteConfigManager][writeFileToStorage]"
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            firebaseCrashlyticsWrapper.recordException(throwable)
            return null
        }
        return Unit
    }

    /**
     * Turns any exception from block parsing into null, including reads past the end of truncated
     * data, negative lengths and unknown compression codes.
     */
    private fun deserializeConfigBlocks(
        data: ByteArray,
        remoteConfig: RemoteConfig,
    ): Int? {
        try {
            return ReadAndApplyRemoteConfig(data, remoteConfig)
        } catch (throwable: Throwable) {
            val logTag = "[RemoteConfigManager][deserializeConfigBlocks]"
            logger.logError(logTag, throwable)
            eventsTracker.track("sk_exception", extra = logTag, extra2 = throwable.message)
            firebaseCrashlyticsWrapper.recordException(throwable)
            return null
        }
    }

    // Layout: block count, then per block: compression type, payload length, payload.
    private fun ReadAndApplyRemoteConfig(
        data: ByteArray,
        tempConfig: RemoteConfig,
    ): Int {
        var pos = 0
        // ByteBuffer.wrap reads big-endian by default, so bytes 00 00 00 02 give a count of 2. For
        // that count, the first block's type sits at bytes 4 to 7 and its length at bytes 8 to 11,
        // then its payload starts at 12 and the next block at 12 plus that length.
        val blockCount = ByteBuffer.wrap(data.read(0, 4)).int
        // Zero or a negative count applies nothing. DownloadConfigV2 then still installs and
        // stores the unchanged copy.
        if (blockCount <= 0) return 0

        pos += 4
        for (i in 0 until blockCount) {
            val compressionInt = ByteBuffer.wrap(data.read(pos, 4)).int
            val compression = ESKCompressionType.create(compressionInt)
            // ESKCompressionType.create returns null for an unknown code, and the throw rejects
            // the whole response rather than skipping one block.
            if (compression == null) {
                throw IllegalArgumentException("Compression is not detected")
            }

            val dataLength = ByteBuffer.wrap(data.read(pos + 4, 4)).int
            pos += 8
            val jsonString =
                convertBytesToString(
                    data.read(pos, dataLength),
                    compression,
                )
            // Each block's JSON is applied in stream order to the same tempConfig.
            pellevan.saykit.JsonManager.populateRemoteConfig(tempConfig, jsonString)
            pos += dataLength
        }

        // The declared count is returned and reported as countOfSets in the config_loaded event.
        return blockCount
    }

    /**
     * Builds an https URL with the path live/migrate plus app, device, install-time and SDK query
     * parameters. Both timestamps are sent in whole seconds.
     */
    private fun GetMigrateUrl(): String =
        HttpUrl.Builder()
            .scheme("https")
            .host("live.api.example")
            .addPathSegment("live")
            .addPathSegment("migrate")
            .addQueryParameter("appKey", appKey.value)
            .addQueryParameter("config_version", appVersionWithSegment.value)
            .addQueryParameter("idfa", advertisingId.value)
            .addQueryParameter("idfv", deviceId.value)
            .addQueryParameter("installTs", firstLaunchTime.value.inWholeSeconds)
            .addQueryParameter("saykit", sdkInfo.code)
            .addQueryParameter("ts", currentDuration.value.inWholeSeconds)
            .addQueryParameter("version", appInfo.version.name)
            .putQuery("client_time", currentDateTime.valueWithTimezone)
            .putQuery("edid", experimentDeviceId.value)
            .build()
            .toString()

    /**
     * Copies length bytes starting at startIndex. An out-of-range index throws
     * ArrayIndexOutOfBoundsException and a negative length throws NegativeArraySizeException, both
     * caught by deserializeConfigBlocks.
     */
    private fun ByteArray.read(
        startIndex: Int,
        length: Int,
    ): ByteArray {
        val output = ByteArray(length)
        for (index in 0 until length) {
            output[index] = this[startIndex + index]
        }
        return output
    }

    private fun convertBytesToString(
        data: ByteArray,
        compressionType: ESKCompressionType,
    ): String =
        when (compressionType) {
            ESKCompressionType.Brotli -> brotliConverter.convert(data)
            ESKCompressionType.GZIP -> gzipConverter.uncompress(data)
        }

    /**
     * For appKey abc and version 1.0 this gives saykit_abc_1.0.json. The storage name below
     * differs only in its prefix.
     */
    private fun getAssetName(
        appKey: String,
        version: String,
    ): String = "saykit_${appKey}_$version.json"

    private fun getStorageFileName(
        appKey: String,
        version: String,
    ): String = "config_${appKey}_$version.json"

    /**
     * The file sits in the storageFile directory and is keyed by version, so a new app version
     * never reads the previous version's cache.
     */
    private fun getStorageFile(
        appKey: String,
        version: String,
    ): File {
        val fileName = getStorageFileName(appKey, version)
        return File(storageFile.value, fileName)
    }

    /**
     * Holds whole seconds from SKUtils.getCurrentTimestamp. Its starting value of 0 lets the first
     * manual request pass.
     */
    private var _lastRequestManualConfigUpdateTimestamp: Int = 0
    private const val _requestManualConfigUpdateIntervalSeconds = 15
}
