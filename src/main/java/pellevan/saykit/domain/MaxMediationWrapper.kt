/*
 * Sets up AppLovin MAX mediation, with optional Amazon bidding, and routes ad events from the
 * format loaders into AdsManager. Init stores the ad unit ids, builds SDK settings from remote
 * config and suspends until the SDK reports its configuration. It then starts collecting loader
 * events and launches set-up and preload of interstitial, rewarded and banner ads on the logic
 * scope. The public fetch, show and has methods forward to those loaders, and the interstitial
 * ones are gated by the local disableInterstitial flag. Event handlers render each ad as JSON
 * text, pass it on, and track the mediation waterfall when the runtime waterfall_check value
 * selects that format.
 */
package pellevan.saykit.domain

import android.os.Bundle
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.ServiceLocator
import pellevan.saykit.data.WaterfallNetwork
import pellevan.saykit.feature.ad.banner.AdBannerEvent
import pellevan.saykit.feature.ad.intersitial.AdInterstitialEvent
import pellevan.saykit.feature.ad.rewarded.AdRewardedEvent
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.util.asBoolean
import pellevan.saykit.util.putProperty
import pellevan.shared.util.trimOrNullIfBlank

internal object MaxMediationWrapper {

    var apiName: String = "MAX"

    /**
     * Stays null until Init has created the SDK instance, so showMediationDebugger does nothing
     * before then.
     */
    var appLovinSdk: AppLovinSdk? = null

    private val context by ServiceLocator.context
    private val countryCode by ServiceLocator.countryCode
    val eventsTracker by ServiceLocator.eventsTracker
    private val deviceId by ServiceLocator.deviceId
    val adInterstitialLoader by ServiceLocator.adInterstitialLoader
    val adRewardedLoader by ServiceLocator.adRewardedLoader
    val adBannerManager by ServiceLocator.adBannerManager
    private val disabledAdapters by ServiceLocator.disabledAdapters
    private val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    private val remoteConfigManager by ServiceLocator.remoteConfigManager
    private val localConfig by ServiceLocator.localConfig
    private val currentDateTime by ServiceLocator.currentDateTime
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic

    /**
     * Set by Init and read when the loaders are set up.
     */
    var maxBannerNativeAdId: String? = null
    var maxBannerWebAdId: String? = null
    var maxInterstitialAdIds: List<String>? = null
    var maxRewardedAdIds: List<String>? = null
    /**
     * The Amazon slot ids stay null unless Amazon is enabled with a non-blank app key; blank slot
     * values also become null.
     */
    var amazonBannerNormalAdId: String? = null
    var amazonBannerLeaderAdId: String? = null
    var amazonInterstitialAdId: String? = null
    var amazonRewardedAdId: String? = null

    /**
     * Decided once, on first use: tablets get the leaderboard format and other devices the banner,
     * and the banner manager receives that choice in Init.
     */
    val maxAdFormat: MaxAdFormat by lazy {
        if (AppLovinSdkUtils.isTablet(context)) {
            MaxAdFormat.LEADER
        } else {
            MaxAdFormat.BANNER
        }
    }


    // Hooks


    fun revokeGdprConsent() {
        // Records the consent choice in the AppLovin privacy settings for this context;
        // grantGdprConsent stores the opposite value.
        AppLovinPrivacySettings.setHasUserConsent(
            false,
            context
        )
    }

    fun grantGdprConsent() {
        AppLovinPrivacySettings.setHasUserConsent(
            true,
            context
        )
    }


    // Init


    suspend fun Init(
        maxBannerNativeAdId: String?,
        maxBannerWebAdId: String?,
        maxInterstitialAdId: String?,
        maxInterstitialAdIds: List<String>?,
        maxRewardedAdId: String?,
        maxRewardedAdIds: List<String>?
    ) {
        this.maxBannerNativeAdId = maxBannerNativeAdId
        this.maxBannerWebAdId = maxBannerWebAdId
        // A non-empty list wins over the single id; with neither the previous value is kept
        if (!maxInterstitialAdIds.isNullOrEmpty()) {
            this.maxInterstitialAdIds = maxInterstitialAdIds
        } else if (maxInterstitialAdId != null) {
            this.maxInterstitialAdIds = listOf(maxInterstitialAdId)
        }
        if (!maxRewardedAdIds.isNullOrEmpty()) {
            this.maxRewardedAdIds = maxRewardedAdIds
        } else if (maxRewardedAdId != null) {
            this.maxRewardedAdIds = listOf(maxRewardedAdId)
        }

        // Crash reports carry the mediation name and the SDK version.
        firebaseCrashlyticsWrapper.setCustomKey("mediation", "maxsdk")
        firebaseCrashlyticsWrapper.setCustomKey("maxsdk_version", AppLovinSdk.VERSION)

        val remoteConfig = remoteConfigManager.remoteConfig
        val adsSettings = remoteConfig.ads_settings
        val runtime = remoteConfig.runtime

        // Amazon block
        if (adsSettings.amazon_aps_enabled.asBoolean) {
            val appKey = adsSettings.amazon_aps_app_id.trimOrNullIfBlank()
            // A blank app key turns Amazon off for this run by clearing every slot, and initAmazon
            // is not called.
            if (appKey == null) {
                amazonBannerNormalAdId = null
                amazonBannerLeaderAdId = null
                amazonInterstitialAdId = null
                amazonRewardedAdId = null
            } else {
                initAmazon(amazonAppKey = appKey)
                amazonBannerNormalAdId = adsSettings.amazon_aps_banner_slot_id.trimOrNullIfBlank()
                amazonBannerLeaderAdId =
                    adsSettings.amazon_aps_banner_leader_slot_id.trimOrNullIfBlank()
                amazonInterstitialAdId = adsSettings.amazon_aps_inter_slot_id.trimOrNullIfBlank()
                amazonRewardedAdId = adsSettings.amazon_aps_rewarded_slot_id.trimOrNullIfBlank()
            }
        }

        // MAX SDK initializing block
        val settings = AppLovinSdkSettings(context)

        // Disable adapters block
        val disabledNetworks = disabledAdapters.get(adsSettings.disabled_networks)
        // The disabled list is passed under a key named in runtime config, so both the key and the
        // list come from remote settings.
        settings.setExtraParameter(
            runtime.max_disable_adapter_key,
            disabledNetworks
        )

        // Disable MAX cache block
        // disable_max_cache: 1-interstitial, 2-rewarded, 3-both
        val b2bInterstitial = this.maxInterstitialAdIds?.joinToString("\", \"", "\"", "\"")
        val b2bRewarded = this.maxRewardedAdIds?.joinToString("\", \"", "\"", "\"")
        // Case 3 joins both strings with ", "; any other value sets no parameter, so caching keeps
        // the SDK's own behaviour.
        when (runtime.disable_max_cache) {
            1 -> settings.setExtraParameter("disable_b2b_ad_unit_ids", b2bInterstitial)
            2 -> settings.setExtraParameter("disable_b2b_ad_unit_ids", b2bRewarded)
            3 -> settings.setExtraParameter("disable_b2b_ad_unit_ids", "$b2bInterstitial, $b2bRewarded")
        }
        // The settings must be complete before this call, because they are handed over when the
        // instance is obtained.
        val sdk = AppLovinSdk.getInstance(adsSettings.maxsdk_key, settings, context)
        appLovinSdk = sdk
        sdk.mediationProvider = "max"
        // The user identifier is the device id, so MAX reporting is tied to it.
        sdk.userIdentifier = deviceId.value
        // Init suspends here until initializeSdk calls back once with the configuration;
        // cancelling the caller's coroutine ends the wait.
        val config = suspendCancellableCoroutine<AppLovinSdkConfiguration> { continuation ->
            sdk.initializeSdk { configuration -> continuation.resume(configuration) }
        }
        // The country from the SDK configuration is published before any ad load starts.
        countryCode.update(config.countryCode)
        // Debug mode opens the mediation debugger and turns on creative debugging and verbose
        // logging.
        if (runtime.debug_mediation.asBoolean) {
            sdk.showMediationDebugger()
            sdk.settings.setCreativeDebuggerEnabled(true)
            sdk.settings.setVerboseLogging(true)
        }

        // The loaders' events reach the handlers below from here on.
        collectEvents()

        // Set up and preload all format types. Set-up waits for the activity and the Amazon bid,
        // so it runs apart from Init, each before its preload.
        coroutineScopeLogic.launch {
            // Within each coroutine, load runs only after initIfNeeded returns, while the three
            // formats proceed side by side.
            adInterstitialLoader.initIfNeeded(sdk, amazonInterstitialAdId, this@MaxMediationWrapper.maxInterstitialAdIds)
            adInterstitialLoader.load()
        }
        coroutineScopeLogic.launch {
            adRewardedLoader.initIfNeeded(sdk, amazonRewardedAdId, this@MaxMediationWrapper.maxRewardedAdIds)
            adRewardedLoader.load()
        }
        coroutineScopeLogic.launch {
            // The banner manager receives maxAdFormat together with both Amazon slots and both MAX
            // banner ids.
            adBannerManager.initIfNeeded(maxAdFormat, sdk, amazonBannerLeaderAdId, amazonBannerNormalAdId, maxBannerNativeAdId, maxBannerWebAdId)
            adBannerManager.load()
        }
    }

    fun showMediationDebugger() {
        appLovinSdk?.showMediationDebugger()
    }

    // Fetchers
    fun fetchBanner() {
        // Fire-and-forget: the caller returns before the load starts.
        coroutineScopeLogic.launch { adBannerManager.load() }
    }

    fun FetchInterstitial() {
        // With interstitials disabled locally, fetch, show and HasInterstitial all stop at this
        // check.
        if (localConfig.value.disableInterstitial) return
        coroutineScopeLogic.launch { adInterstitialLoader.load() }
    }

    fun FetchRewarded() {
        coroutineScopeLogic.launch { adRewardedLoader.load() }
    }

    // Shows
    fun showBanner() {
        // The load and the show run in separate coroutines, so the show is not made to wait for
        // the load to finish.
        fetchBanner()
        coroutineScopeLogic.launch { adBannerManager.show() }
    }

    fun hideBanner() {
        coroutineScopeLogic.launch { adBannerManager.hide() }
    }

    fun ShowInterstitial() {
        if (localConfig.value.disableInterstitial) return
        coroutineScopeLogic.launch { adInterstitialLoader.show() }
    }

    fun ShowRewarded() {
        coroutineScopeLogic.launch { adRewardedLoader.show() }
    }

    // Has
    fun HasInterstitial(): Boolean {
        // Returns false while interstitials are disabled, even if an ad is already loaded.
        if (localConfig.value.disableInterstitial) return false
        return adInterstitialLoader.hasAd
    }
    fun HasRewarded(): Boolean {
        return adRewardedLoader.hasAd
    }

    // Extensions
    private fun initAmazon(amazonAppKey: String) {
        // Registers the Amazon app, declares MAX as the mediating network and allows MRAID 1.0 to
        // 3.0 under a custom policy; Init runs this before any loader asks for a bid.
        AdRegistration.getInstance(amazonAppKey, context)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
    }

    suspend fun onBannerRevenuePaid(ad: MaxAd) {
        // Revenue reaches AdsManager as JSON with Amount, ID and SubID holding revenue, ad unit id
        // and network placement.
        AdsManager.onBannerRevenuePaid(json = ad.toRevenuePaidJson())
    }

    fun OnBannerClicked(ad: MaxAd, type: String) {
        val text = ad.toText()
        AdsManager.OnBannerClicked(text, type)
    }

    /**
     * Reached only from banner Displayed events that carry an ad.
     */
    private suspend fun OnBannerDisplayed(duration: Duration, attempts: Int, ad: MaxAd, type: String) {
        val text = ad.toText()
        AdsManager.OnBannerDisplayed(duration, attempts, text, type)
        AdsManager.onBannerDisplayed(ad.toDisplayedJson())
        // Across the three formats, 5 tracks banner, interstitial and rewarded, 4 tracks
        // interstitial and rewarded, and 1, 2 and 3 each track one format.
        when (remoteConfigManager.remoteConfig.runtime.waterfall_check) {
            1, 5 -> trackWaterfall("sk_banner_waterfall", ad)
        }
        AdsManager.OnAdShown(
            type = "Banner",
            time = currentDateTime.value,
            network = ad.networkName,
            creativeId = ad.creativeId
        )
    }

    fun onInterstitialLoaded(
        ad: MaxAd,
        floor: Float?,
        floor_extra: List<String>?,
    ) {
        // The floors go into the text, and revenue and the floors are also passed separately.
        val text = ad.toText(floor = floor, floor_extra = floor_extra)
        val network = ad.networkName
        AdsManager.OnInterstitialLoaded(
            maxAd = ad,
            adInfo = text,
            networkName = network,
            revenue = ad.revenue,
            floor = floor,
            floorExtra = floor_extra,
        )
        when (remoteConfigManager.remoteConfig.runtime.waterfall_check) {
            2, 4, 5 -> trackWaterfall("sk_interstitial_waterfall", ad)
        }
    }

    fun onInterstitialLoadFailed() {
        AdsManager.OnInterstitialLoadFailed()
    }

    suspend fun onRewardedRevenuePaid(ad: MaxAd) {
        AdsManager.onRewardedRevenuePaid(json = ad.toRevenuePaidJson())
    }

    suspend fun OnRewardedDisplayed(
        ad: MaxAd,
        floor: Float?,
        floor_extra: List<String>?,
    ) {
        // Revenue is converted to Float once and used for both the shown event and the impression
        // event.
        val revenue = ad.revenue.toFloat()
        AdsManager.OnRewardedShown(
            adInfo = ad.toText(floor = floor, floor_extra = floor_extra),
            revenue = revenue,
        )
        AdsManager.onRewardedDisplayed(json = ad.toDisplayedJson())
        // The ad impression event is sent only when revenue is above zero.
        if (0.0f < revenue)
            ExternalEventManager.TrackFirebaseAdImpressionEvent(
                ad.networkName,
                ad.adUnitId,
                ad.format.label,
                revenue
            )
    }

    fun OnRewardedLoaded(
        ad: MaxAd,
        floor: Float?,
        floor_extra: List<String>?
    ) {
        val text = ad.toText(floor = floor, floor_extra = floor_extra)
        AdsManager.OnRewardedLoaded(
            maxAd = ad,
            adInfo = text,
            networkName = ad.networkName
        )
        when (remoteConfigManager.remoteConfig.runtime.waterfall_check) {
            3, 4, 5 -> trackWaterfall("sk_rewarded_waterfall", ad)
        }
    }

    fun OnRewardedUserRewarded(
        ad: MaxAd,
        floor: Float?,
        floor_extra: List<String>?
    ) {
        val text = ad.toText(floor = floor, floor_extra = floor_extra)
        AdsManager.OnReceivedReward(adInfo = text)
    }

    fun OnRewardedLoadFailed() {
        AdsManager.OnRewardedLoadFailed()
    }

    suspend fun OnRewardedDisplayFailed(
        ad: MaxAd,
        error: MaxError,
        floor: Float?,
        floor_extra: List<String>?
    ) {
        AdsManager.OnRewardedShowFailed(
            errorInfo = error.toText(),
            adInfo = ad.toText(floor = floor, floor_extra = floor_extra)
        )
    }

    suspend fun OnRewardedHidden(
        ad: MaxAd,
        floor: Float?,
        floor_extra: List<String>?,
    ) {
        val text = ad.toText(floor = floor, floor_extra = floor_extra)
        AdsManager.OnRewardedClosed(adInfo = text)
        // Rewarded ads record OnAdShown on close, while banners record it on display.
        AdsManager.OnAdShown(
            type = "Rewarded",
            time = currentDateTime.value,
            network = ad.networkName,
            creativeId = ad.creativeId
        )
    }

    private fun trackWaterfall(name: String, ad: MaxAd) {
        // Converts a Bundle to a map, recursing into nested Bundles so that credentials serialize
        // as plain nested maps.
        fun toMap(bundle: Bundle): Map<String, Any?> {
            val map = mutableMapOf<String, Any?>()
            bundle.keySet().forEach { key ->
                val value = bundle.get(key)
                if (value is Bundle) {
                    map[key] = toMap(value)
                } else {
                    map[key] = value
                }
            }
            return map
        }

        // Ads without waterfall information produce no event.
        val waterfall = ad.waterfall ?: return

        val list = mutableListOf<WaterfallNetwork>()
        // A null response list counts as empty, so param2 is 0.
        val responses = waterfall.networkResponses ?: emptyList()
        responses.forEach {
            // Only loaded and failed responses go into the details, but param2 counts
            // every response, so it can exceed the number of listed entries.
            when (it.adLoadState) {
                MaxNetworkResponseInfo.AdLoadState.AD_LOADED -> {
                    val item = WaterfallNetwork(
                        is_bidder = it.isBidding,
                        is_success = true,
                        error_code = 0,
                        duration = it.latencyMillis,
                        credentials = it.credentials?.let(::toMap),
                        name = it.mediatedNetwork?.name,
                    )
                    list.add(item)
                }
                MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD -> {
                    val item = WaterfallNetwork(
                        is_bidder = it.isBidding,
                        is_success = false,
                        error_code = it.error?.code ?: 0,
                        duration = it.latencyMillis,
                        credentials = it.credentials?.let(::toMap),
                        name = it.mediatedNetwork?.name,
                    )
                    list.add(item)
                }
                else -> { /*no op*/ }
            }
        }

        // param1 carries the total waterfall latency in milliseconds truncated to Int, extra
        // carries the listed networks as JSON, and extra2 carries the ad text without floors.
        eventsTracker.track(
            event = name,
            param1 = waterfall.latencyMillis.toInt(),
            param2 = responses.size,
            extra = JsonUtility.serializeString(
                list,
                object : TypeToken<List<WaterfallNetwork>>() {}.type
            ),
            extra2 = ad.toText(),
        )
    }

    // Events

    /**
     * Passes the loaders' events to the handlers above. Interstitial display, close and revenue
     * belong to the show in progress (pellevan.saykit.a.ShowInterstitialWork).
     */
    private fun collectEvents() {
        // Each flow is collected indefinitely in its own coroutine; suspending handlers run inside
        // the collector, so the next event of that format waits for them.
        coroutineScopeLogic.launch {
            adInterstitialLoader.events.collect { event ->
                when (event) {
                    is AdInterstitialEvent.Loaded -> onInterstitialLoaded(event.ad, event.floor, event.floorExtra)
                    is AdInterstitialEvent.LoadFailed -> onInterstitialLoadFailed()
                    else -> {}
                }
            }
        }
        coroutineScopeLogic.launch {
            adRewardedLoader.events.collect { event ->
                when (event) {
                    is AdRewardedEvent.Loaded -> OnRewardedLoaded(event.ad, event.floor, event.floorExtra)
                    is AdRewardedEvent.LoadFailed -> OnRewardedLoadFailed()
                    is AdRewardedEvent.Displayed -> OnRewardedDisplayed(event.ad, event.floor, event.floorExtra)
                    is AdRewardedEvent.DisplayFailed -> OnRewardedDisplayFailed(event.ad, event.error, event.floor, event.floorExtra)
                    is AdRewardedEvent.UserRewarded -> OnRewardedUserRewarded(event.ad, event.floor, event.floorExtra)
                    is AdRewardedEvent.Hidden -> OnRewardedHidden(event.ad, event.floor, event.floorExtra)
                    is AdRewardedEvent.RevenuePaid -> onRewardedRevenuePaid(event.ad)
                    is AdRewardedEvent.Clicked -> AdsManager.OnRewardedClicked()
                }
            }
        }
        coroutineScopeLogic.launch {
            // Banner Displayed events without an ad are dropped, and events other than the three
            // listed are ignored.
            adBannerManager.events.collect { event ->
                when (event) {
                    is AdBannerEvent.Displayed -> event.ad?.let { OnBannerDisplayed(event.duration, event.attempts, it, event.type) }
                    is AdBannerEvent.Clicked -> OnBannerClicked(event.ad, event.type)
                    is AdBannerEvent.RevenuePaid -> onBannerRevenuePaid(event.ad)
                    else -> {}
                }
            }
        }
    }
}

// Text and JSON forms of MAX ads and errors, for events and the game's callbacks.

internal fun MaxAd?.toText(
    isRewarded: Boolean = false,
    floor: Float? = null,
    floor_extra: List<String>? = null,
): String {
    // A null ad renders as an empty string.
    val ad = this ?: return ""
    val json = JsonObject().apply {
        // cpm is revenue times 100,000, rounded: a revenue of 0.00012345 gives 12.345, so 12.
        addProperty("cpm", (ad.revenue * 100_000).roundToInt())
        addProperty("max_adunit", ad.adUnitId)
        addProperty("max_creative_id", ad.creativeId)
        // Network names are lowercased; floor, floor_extra and rewarded appear only when they are
        // given.
        addProperty("network_name", ad.networkName?.lowercase())
        floor?.let {
            addProperty("floor", it)
        }
        floor_extra?.let {
            putProperty("floor_extra", it)
        }
        if (isRewarded) {
            addProperty("rewarded", 1)
        }
    }
    return json.toString()
}

internal fun MaxAd.toDisplayedJson(): String {
    val json = JsonObject().apply {
        // Unlike toText, cpm here is the raw revenue, neither scaled nor rounded.
        addProperty("cpm", revenue)
        addProperty("max_adunit", adUnitId)
        addProperty("max_creative_id", creativeId)
        addProperty("network_name", networkName?.lowercase())
    }
    return json.toString()
}

internal fun MaxAd.toRevenuePaidJson(): String {
    val json = JsonObject().apply {
        addProperty("Amount", revenue)
        addProperty("ID", adUnitId)
        addProperty("SubID", networkPlacement)
    }
    return json.toString()
}

internal fun MaxError.toText(): String {
    // Any of the three values prints as "null" through %s when it is null.
    return "[ErrorInfo code: %s, message: %s, adLoadFailureInfo: %s]"
            .format(code, message, adLoadFailureInfo)
}
