/*
 * Manages the lite ad loaders for one placement, with at most one loader per ad unit. Config
 * decides whether a lite loader exists and may load. createLoader builds and initializes a loader
 * through the loader factory and forwards its events into one shared flow. load runs a loader and
 * reports failures, and show passes a ready ad to its loader or invalidates every loader.
 * initIfNeeded must run first, because canLoadAd returns false and load returns null until
 * initialized is set.
 */
package pellevan.saykit.core

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlin.time.Duration

/**
 * Unqualified members such as configs, logger, analytics, scope and loaderFactory come from
 * delegate through interface delegation. placement fixes which ad type's config every lookup
 * reads.
 */
internal class AdLiteLoaderAdapter(
    private val placement: AdType,
    delegate: AppComponent,
) : AdLoaderDependencies by delegate {

    /**
     * The extra buffer of 8 with DROP_OLDEST means emit never suspends. Once 8 events are waiting
     * for a slow subscriber, the oldest is discarded, and events emitted while there is no
     * subscriber are not kept.
     */
    private val mutableEvents = MutableSharedFlow<Any>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<Any> = mutableEvents.asSharedFlow()

    /**
     * Keyed by ad unit id. createLoader skips ids that are already present, so each ad unit has at
     * most one loader.
     */
    private val loaders = ConcurrentHashMap<String, LiteAdLoader>()
    private var initialized: Boolean = false
    /**
     * Set when a real load starts, then read again to compute the elapsed seconds reported on
     * failure.
     */
    private var loadStartTime: Duration = Duration.ZERO

    /**
     * Reads the lite loader item from the current config on every call, so config changes apply to
     * the next check or load. Returns null when the placement has no lite loader or its
     * disabledFlag is true.
     */
    private fun findEnabledLoader(): AdLoaderItem? {
        val loader = configs.config
            .adTypeConfig(placement)
            .liteLoader
            ?: return null

        // Loaders disabled by config are ignored
        val config = loader.disabledFlag
        if (config?.value == true) return null

        return loader
    }

    /**
     * Rebuilt on each access from every loader's current ad, skipping loaders with nothing loaded.
     * An empty list means there is no lite ad to reuse.
     */
    private val loadedAds: List<LoadedAd>
        get() {
            val ads = mutableListOf<LoadedAd>()
            for (value in loaders.values) {
                value.getLoadedAd()?.let {
                    ads.add(it)
                }
            }
            return ads
        }

    suspend fun initIfNeeded(item: AdLoaderItem?) {
        logger.debug("[AdLiteLoaderAdapter][$placement][initIfNeeded] item=$item")
        if (initialized) return
        // Marked before the null check, so a null item still completes initialization and every
        // later call returns early, even with a different item. load can still create the loader
        // later.
        initialized = true

        if (item == null) return
        createLoader(item)
    }

    suspend fun show(request: AdShowItem, placementName: String) {
        val adUnit = request.ad
        // The loader is looked up by the ad unit id of the ad being shown, so an ad whose unit has
        // no loader here falls through to the error path.
        val loader = loaders[adUnit.info.adUnitId]

        if (loader != null && loader.isReady()) {
            val adRequest = requestBuilder.create(placement, adUnit.info.networkName, placementName, null, null)
            loader.show(adRequest)
            return
        }

        logger.warn("[AdLiteLoaderAdapter][$placement][show] Ad is not ready, placement=$placementName")
        analytics.trackEvent(
            "sk_error",
            extra = "Can’t find actual lite ${placement.key} loader for adUnit=${adUnit.info.adUnitId}",
        )

        // After a failed show, every loader is invalidated, not only the one for this ad unit.
        for (loader in loaders.values) {
            loader.invalidate()
        }
    }

    /**
     * The checks run in order and the first failing one returns false: initialized, an enabled
     * loader, a known non-disabled status, non-empty networks and adUnits, no lite ad already
     * loaded here, and the skip rules.
     */
    fun canLoadAd(loadedAds: List<LoadedAd>): Boolean {
        if (!initialized) return false
        val item = findEnabledLoader() ?: run {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] loader not found; skipping load attempt")
            return false
        }

        // A missing liteConfig falls back to the LiteAdConfig defaults, which then go through the
        // same checks.
        val itemConfig = item.liteConfig ?: LiteAdConfig()

        // Unknown status keys count as disabled
        val status = LiteAdStatus.entries.firstOrNull { it.key == itemConfig.status } ?: LiteAdStatus.Disabled
        if (status == LiteAdStatus.Disabled) {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] Lite ad is disabled; skipping load attempt")
            return false
        }

        val unitIds = itemConfig.networks
        if (unitIds.isNullOrEmpty()) {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] Ad networks are empty; skipping load attempt")
            return false
        }

        if (itemConfig.adUnits.isNullOrEmpty()) {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] Ad networks are empty; skipping load attempt")
            return false
        }

        // this.loadedAds holds this adapter's own loaded lite ads. The parameter loadedAds is the
        // caller's list, used by the skip rules and the count below.
        if (this.loadedAds.isNotEmpty()) {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] Ad is already loaded; skipping load attempt")
            return false
        }

        if (AdNetworkSkipRules.shouldSkip(item.loaderType, loadedAds, item.skipNetworks, item.skipRule)) {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] Skip loader by ad network: ${item.skipNetworks}")
            return false
        }

        // Exactly one already loaded ad must come from one of the lite networks
        val loadedCount = loadedAds.count { it.info.network in unitIds }
        if (loadedCount > 1) {
            logger.debug("[AdLiteLoaderAdapter][$placement][canLoadAd] Expected 1 lite ad loaded, found $loadedCount; skipping load attempt")
        }
        return loadedCount == 1
    }

    suspend fun load(priority: Int): LoadedAd? {
        if (!initialized) return null

        // When an ad is already loaded, the first one is returned without starting a new load or
        // touching loadStartTime.
        val loadedAds = loadedAds

        if (loadedAds.isNotEmpty()) {
            logger.debug("[AdLiteLoaderAdapter][$placement][load] skip loading, ad is already loaded")

            return loadedAds.first()
        }

        logger.debug("[AdLiteLoaderAdapter][$placement][load]")
        // Recorded before the config lookup and loader creation, so the elapsed time on failure
        // includes creating the loader.
        loadStartTime = currentDuration.value

        val item = findEnabledLoader() ?: return null
        createLoader(item)

        // Null when createLoader declined, for example because the disabled flag is set.
        val loader = loaders[item.adUnitId] ?: return null
        val request = AdLoadRequest(source = AdLoadSource.Lite, startTime = loadStartTime, priority = priority)

        return when (val r = loader.load(request)) {
            is AdLoadFailure -> {
                val error = r.error
                val duration = r.details
                // Reports the failure with whole seconds since loadStartTime, so a failure after
                // 2.7 seconds is sent as 2.
                analytics.trackEvent(
                    "sk_external_ad_error",
                    value = timeDiffer.getDiff(loadStartTime).inWholeSeconds.toInt(),
                    level = placement.id,
                    source = AdLoadSourceMapper.toCode(AdLoadSource.Lite),
                    extra = AdErrorFormatter.format(error, duration, 2),
                )
                null
            }

            is AdLoadSuccess -> {
                r.ad
            }
        }
    }

    /**
     * Creation order: skip when disabled or when a loader for this ad unit already exists, build
     * it from the factory matching loaderType, init it, start forwarding its events on scope, then
     * store it.
     */
    private suspend fun createLoader(loader: AdLoaderItem) {

        val loaderConfig = loader.disabledFlag
        if (loaderConfig?.value == true) {
            logger.debug("[AdLiteLoaderAdapter][$placement] Lite loader was disabled by config.")
            return
        }
        if (loaders.containsKey(loader.adUnitId)) {
            return
        }

        val factory = loaderFactory.factoryFor(loader.loaderType)
        val loaderCallback = factory.create(
            placement,
            loader.adUnitId,
        )
        loaderCallback.init()
        scope.launch {
            // The collection runs in scope for as long as the loader's event flow stays open,
            // relaying each event into this adapter's events.
            loaderCallback.events.collect { mutableEvents.emit(it) }
        }
        loaders[loader.adUnitId] = loaderCallback
    }
}
