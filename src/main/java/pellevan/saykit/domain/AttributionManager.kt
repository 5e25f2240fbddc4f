/*
 * Sets up Adjust attribution from a bundled JSON settings asset and reports attribution and
 * install data to the SayKit events pipeline. RunAttribution reads and parses the settings,
 * configures and starts Adjust, and launches background coroutines that poll for the Adjust id,
 * SayKit's device id and, on a first start, the Adjust attribution. When attribution arrives it
 * may flag a smart user and post to a server, whose reply sets the retry delay, ends the poll or
 * reloads remote config. The poll loop, CheckConfig and RunAttribution share the mutable fields
 * below, so RunAttribution must run first.
 */
package pellevan.saykit.domain

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import okhttp3.HttpUrl
import pellevan.saykit.ServiceLocator
import pellevan.saykit.common.Assets
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.LocalConfig
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.data.AttributionData
import pellevan.saykit.data.AttributionResponseData
import pellevan.saykit.feature.attribution.AttributionJsonFactory
import pellevan.saykit.feature.attribution.AttributionUrlFactory
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.util.NetworkError
import pellevan.saykit.util.readUtf8StringSafety
import pellevan.saykit.util.suspendLaunch
import pellevan.shared.util.orEmpty
import pellevan.shared.util.trimOrNullIfBlank

object AttributionManager {
    /**
     * Name of the asset read through assets.read; a missing or malformed file ends RunAttribution
     * before Adjust starts.
     */
    private const val CONFIG_FILENAME = "saykit_attribution_settings.json"

    private val assets: Assets by ServiceLocator.assets
    private val attributionJsonFactory: AttributionJsonFactory by ServiceLocator.attributionJsonFactory
    private val attributionUrlFactory: AttributionUrlFactory by ServiceLocator.attributionUrlFactory
    private val context: Context by ServiceLocator.context
    private val coroutineContexts: CoroutineContexts by ServiceLocator.coroutineContexts
    private val deviceId: DeviceId by ServiceLocator.deviceId
    private val eventsTracker: EventsTracker by ServiceLocator.eventsTracker
    private val facebookSdkWrapper: FacebookSdkWrapper by ServiceLocator.facebookSdkWrapper
    private val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    private val localConfig: LocalConfig by ServiceLocator.localConfig
    val logger: Logger by ServiceLocator.logger
    private val networkClient: NetworkClient by ServiceLocator.networkClient
    private val remoteConfigManager: RemoteConfigManager by ServiceLocator.remoteConfigManager
    private val storage: pellevan.saykit.common.Storage by ServiceLocator.storage

    /**
     * Stop flag for the WaitingForAdjustAttribution loop; it is set once attribution needs no
     * server check, or when the server reply has retry <= 0 or reloadConfig == 1.
     */
    private var adjustAttributionChecked = false

    /**
     * Counts Adjust id polls across calls and is never reset, so after 15 polls WaitingForAdjustId
     * returns at once.
     */
    private var adjustIdAttempts = 0
    /**
     * Seconds to wait before the next attribution query, taken from the server's retry value and
     * cleared to 0 once waited.
     */
    private var adjustAttributionRetryCount = 0

    /**
     * Stays empty until RunAttribution parses the settings, so trackInAppEvent sends nothing
     * before that.
     */
    private var attributionName = ""
    private var attributionToken = ""

    /**
     * PlayerPrefs keys: the first marks that the attribution poll has been launched, the second
     * keeps a running count of attribution posts.
     */
    private val SAYKIT_ATTRIBUTION_FIRST_START = "SAYKIT_ATTRIBUTION_FIRST_START"
    private val SAYKIT_ATTRIBUTION_REQUEST_COUNT = "SAYKIT_ATTRIBUTION_REQUEST_COUNT"

    suspend fun RunAttribution() {
        SayKitDebug.Log("SayKit: AttributionManager RunAttribution")

        // On null file or data, nothing after this runs, including the device id poll at the end.
        val json = readFile(CONFIG_FILENAME)
        if (json == null) {
            eventsTracker.track("attribution_error", extra = "[AttributionManager][RunAttribution] json=null")
            return
        }

        val data = deserializeData(json)
        if (data == null) {
            eventsTracker.track("attribution_error", extra = "[AttributionManager][RunAttribution] data=null")
            return
        }

        attributionName = data.attribution
        attributionToken = data.attributionToken

        // Only the exact lowercase value "adjust" starts Adjust; any other value, including an
        // empty one, is tracked as an error.
        if (attributionName != "adjust") {
            SayKitDebug.Log("SayKit: Attribution is not selected. Name: ${attributionName}")
            AnalyticsEvent.trackEvent("attribution_error", extra1 = "Attribution is not selected. Name: ${attributionName}")
        } else {
            val adjustConfig = AdjustConfig(context, attributionToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
            adjustConfig.setFbAppId(facebookSdkWrapper.appId)
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
            adjustConfig.setNeedsCost(true)
            adjustConfig.setExternalDeviceId(deviceId.value)

            val value = localConfig.value
            if (value.attributionConfigUpdate || value.enableSmartInterstitials) {
                // The attribution poll starts only on level 0 and only while the first-start flag
                // reads 0; setting it to 1 first means later runs skip this block.
                if (storage.level == 0) {
                    if (PlayerPrefs.GetInt(SAYKIT_ATTRIBUTION_FIRST_START) == 0) {
                        PlayerPrefs.SetInt(SAYKIT_ATTRIBUTION_FIRST_START, 1)
                        // Launched before Adjust.onCreate, so the poll can be running while Adjust
                        // starts; it returns null attribution until Adjust has one.
                        coroutineContexts.work.suspendLaunch { WaitingForAdjustAttribution() }
                        SayKitDebug.Log("SayKit: Attribution: Delegate set up.")
                    }
                }
            }

            Adjust.onCreate(adjustConfig)

            AnalyticsEvent.trackEvent("attribution", extra1 = "adjust")
            SayKitDebug.Log("SayKit: AttributionManager adjust selected.")

            coroutineContexts.ui.suspendLaunch { WaitingForAdjustId() }
        }

        // Runs whether or not Adjust was selected.
        coroutineContexts.logic.suspendLaunch { WaitingForDeviceId() }
    }

    fun trackInAppEvent(
        adjustIapToken: String,
        price: Float,
        currency: String,
        transactionId: String
    )
    {
        // No-op unless RunAttribution selected Adjust; the Float price is widened to Double for
        // setRevenue.
        if (attributionName != "adjust") return

        val adjustEvent = AdjustEvent(adjustIapToken)
        adjustEvent.setOrderId(transactionId)
        adjustEvent.setRevenue(price.toDouble(), currency)

        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Polls Adjust about once a second until adjustAttributionChecked is set. For example, if the
     * server replies retry = 3, the loop waits 1 second, then 3 more, then queries again. If the
     * post fails or the reply cannot be parsed, nothing changes the flag, so the next pass posts
     * again.
     */
    suspend fun WaitingForAdjustAttribution() {
        var adjustAttribution: AdjustAttribution?
        while (adjustAttributionChecked == false)
        {
            SayKitDebug.Log("SayKit: WaitingForAdjustAttribution.")

            if (adjustAttributionRetryCount > 0)
            {
                SayKitDebug.Log("SayKit: WaitingForAdjustAttribution. Skip because of adjustAttributionRetryCount = ${adjustAttributionRetryCount}")
                // Waits the server-requested number of seconds, then clears the count so the wait
                // happens once per reply.
                delay(adjustAttributionRetryCount.seconds)
                adjustAttributionRetryCount = 0
            }

            adjustAttribution = Adjust.getAttribution()
            if (adjustAttribution != null) {
                adjustAttributionChanged(adjustAttribution)
                SayKitDebug.Log("SayKit: WaitingForAdjustAttribution. Done!")
            }

            delay(1.seconds)
        }
    }

    /**
     * Polls Adjust.getAdid up to 15 times, 2 seconds apart, and tracks the first non-empty id; if
     * all polls fail it returns after about 30 seconds without tracking.
     */
    suspend fun WaitingForAdjustId()
    {
        var adjustId: String?
        while (adjustIdAttempts < 15)
        {
            adjustIdAttempts++
            adjustId = Adjust.getAdid()
            if (adjustId.isNullOrEmpty())
            {
                delay(2.seconds)
                continue
            }
            //Make sure adjustId other then null or empty
            AnalyticsEvent.trackEvent("adjust_id", extra1 = adjustId)
            break
        }
    }

    // Like WaitingForAdjustId, for SayKit's own device id: tracked once it is there.
    suspend fun WaitingForDeviceId()
    {
        // Counted locally, unlike WaitingForAdjustId, so every call gets its own 15 checks, about
        // 30 seconds at most.
        repeat(15) {
            val id = deviceId.value
            if (id.isNotEmpty()) {
                AnalyticsEvent.trackEvent("device_id", extra1 = id)
                return
            }
            delay(2.seconds)
        }
    }

    /**
     * With smart interstitials on, the raw attribution is tracked and checked for a smart user.
     * With config update on, CheckConfig decides when polling stops; otherwise polling stops now.
     */
    private suspend fun adjustAttributionChanged(attribution: AdjustAttribution)
    {
        SayKitDebug.Log("SayKit: adjustAttributionChangedDelegate.")
        val value = localConfig.value
        if (value.enableSmartInterstitials) {
            val resultJson = attributionJsonFactory.createJson(attribution)
            eventsTracker.track("sk_adjust_attribution", extra = resultJson)
            CheckSmartUser(attribution.network.orEmpty, attribution.fbInstallReferrer.trimOrNullIfBlank)
        }

        if (value.attributionConfigUpdate) {
            CheckConfig(attribution)
        } else {
            adjustAttributionChecked = true
        }
    }

    /**
     * Returns at once once the stored smart-user flag is set, so the event is tracked at most once
     * while it stays set.
     */
    private fun CheckSmartUser(network: String, fbInstallReferrer: String?) {
        if (storage.isSmartUser) {
            return
        }

        // Lowercases and strips spaces, so "Untrusted Devices" becomes "untrusteddevices" and
        // matches.
        val normalized = network.lowercase().replace(" ", "")
        // && binds tighter than ||: organic counts only without an FB install referrer, while
        // untrusteddevices counts regardless of referrer.
        val satisfy = normalized == "organic" && fbInstallReferrer == null
            || normalized == "untrusteddevices"

        if (satisfy) {
            val json = JsonObject()
            json.addProperty("network", network)
            json.addProperty("fbInstallReferrer", fbInstallReferrer)
            eventsTracker.track("sk_smart_user", extra = json.toString())
            Storage.isSmartUser = true
        }
    }

    private suspend fun CheckConfig(attribution: AdjustAttribution) {
        // Increments and stores the count before posting, so failed posts are counted too; the
        // first call sends 1.
        val requestCount = PlayerPrefs.GetInt(SAYKIT_ATTRIBUTION_REQUEST_COUNT) + 1
        PlayerPrefs.SetInt(SAYKIT_ATTRIBUTION_REQUEST_COUNT, requestCount)

        val url = attributionUrlFactory.createUrl()
        val json = attributionJsonFactory.createJson(attribution, requestCount)

        val responseJson = postJsonToNetwork(url, 5.seconds, json)
        if (responseJson != null) {
            var data: AttributionResponseData? = null
            try {
                SayKitDebug.Log("Attribution: $responseJson")
                data = JsonUtility.FromJson<AttributionResponseData>(responseJson)
            } catch (e: Throwable) {
                SayKitDebug.Log("Attribution: error: ${e.message}")
            }

            if (data != null) {
                // A reply of retry = 0 or less ends polling; a positive value makes the loop wait
                // that many seconds and post again.
                adjustAttributionRetryCount = data.retry
                if (adjustAttributionRetryCount <= 0) {
                    adjustAttributionChecked = true
                }

                // reloadConfig = 1 ends polling whatever retry says and reloads remote config from
                // the attribution result; success = 0 is only logged.
                if (data.reloadConfig == 1) {
                    adjustAttributionChecked = true
                    SayKitDebug.Log("Attribution: Reload Config")
                    remoteConfigManager.loadFromAttribution()
                } else if (data.success == 0) {
                    SayKitDebug.Log("Attribution: Error: ${data.error}")
                }
            }
        }
    }

    /**
     * Returns the response body as UTF-8 text, or null on any exception; every failure is logged
     * and tracked, but only NetworkError goes to Crashlytics.
     */
    private fun postJsonToNetwork(url: HttpUrl, timeout: Duration, json: String): String? {
        val methodName = "[AttributionManager][postJsonToNetwork] url=$url"
        logger.logDebug(methodName)
        val result = runCatching { networkClient.post(url, timeout, json).readUtf8StringSafety() }
        result
            .onSuccess { return it }
            .onFailure { error ->
                logger.logError(methodName, error)
                eventsTracker.track("sk_exception", extra = methodName, extra2 = error.message)
                if (error is NetworkError) {
                    firebaseCrashlyticsWrapper.recordException(error)
                }
            }
        return null
    }

    /**
     * Any failure other than cancellation becomes null after being logged, tracked and sent to
     * Crashlytics.
     */
    suspend fun readFile(name: String): String? {
        try {
            return assets.read(name)
        } catch (e: CancellationException) {
            // Cancellation is passed on to the caller
            throw e
        } catch (error: Throwable) {
            logger.logError("[AttributionManager][readFile]", error)
            eventsTracker.track("sk_exception", extra = "[AttributionManager][readFile]", extra2 = error.message)
            firebaseCrashlyticsWrapper.recordException(error)
            return null
        }
    }

    /**
     * Any parse exception is logged, tracked and recorded, and yields null, which RunAttribution
     * tracks as a data error.
     */
    private fun deserializeData(json: String): AttributionData? {
        val result = runCatching {
            JsonUtility.FromJson<AttributionData>(json)
        }
        result
            .onSuccess { return it }
            .onFailure { error ->
                logger.logError("[AttributionManager][deserializeData]", error)
                eventsTracker.track("sk_exception", extra = "[AttributionManager][deserializeData]", extra2 = error.message)
                firebaseCrashlyticsWrapper.recordException(error)
            }
        return null
    }
}
