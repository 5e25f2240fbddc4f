package pellevan.saykit.feature.ad.banner

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private const val TYPE_NATIVE = "native"
private const val TYPE_WEB = "web"

internal fun AdBannerManager(dependencies: AdBannerManager.Dependencies): AdBannerManager =
    AdBannerManagerImpl(dependencies)

/**
 * Keeps at most one banner, the best of the last load, and shows it at the bottom of the game's
 * activity while visible. A load asks for a native and a web banner at once and keeps the one with
 * the higher revenue; a new banner replaces a displayed one. Banner state changes on the logic
 * context, views on the ui context.
 */
private class AdBannerManagerImpl(
    dependencies: AdBannerManager.Dependencies,
) : AdBannerManager, AdBannerManager.Dependencies by dependencies {

    private class Setup(
        val format: MaxAdFormat,
        val appLovinSdk: AppLovinSdk,
        val maxWebAdId: String?,
    )

    private class Banner(
        val type: String,
        val ad: MaxAd,
        val view: View,
        val clicked: Flow<MaxAd>,
        val revenuePaid: Flow<MaxAd>,
        val destroy: () -> Unit,
    ) {
        var displayed = false
    }

    private val scope = CoroutineScope(SupervisorJob() + coroutineContexts.logic)

    private val mutableEvents = MutableSharedFlow<AdBannerEvent>(extraBufferCapacity = 64)
    override val events: Flow<AdBannerEvent> = mutableEvents

    private val mutableVisibilities = MutableStateFlow(false)
    override val visibilities: StateFlow<Boolean> = mutableVisibilities

    // Null until initIfNeeded; load waits for it.
    private val setup = MutableStateFlow<Setup?>(null)
    private val loadMutex = Mutex()
    private var banner: Banner? = null
    private var bannerEventsJob: Job? = null
    // Only touched on the ui context.
    private var container: FrameLayout? = null
    // Load rounds since the last display, and the start of the first of them.
    private var attempts = 0
    private var attemptsStart: Duration? = null

    override suspend fun initIfNeeded(
        format: MaxAdFormat,
        appLovinSdk: AppLovinSdk,
        amazonLeaderAdId: String?,
        amazonNormalAdId: String?,
        maxNativeAdId: String?,
        maxWebAdId: String?,
    ) {
        logger.logDebug("[AdBannerManager][initIfNeeded] format=${format.label}, maxNativeAdId=$maxNativeAdId, maxWebAdId=$maxWebAdId")
        if (setup.value != null) return
        adBannerNativeLoader.initIfNeeded(appLovinSdk, maxNativeAdId)
        setup.value = Setup(format, appLovinSdk, maxWebAdId)
        // This waits for the Amazon bid, and so does the web loader's load.
        adBannerWebLoader.initIfNeeded(format, amazonLeaderAdId, amazonNormalAdId)
    }

    override suspend fun load() {
        val setup = setup.filterNotNull().first()
        loadMutex.withLock {
            val current = banner
            if (current != null && !current.displayed) {
                logger.logDebug("[AdBannerManager][load] kept the banner not displayed yet")
                return
            }
            if (attempts == 0) attemptsStart = currentDuration.value
            ++attempts
            logger.logDebug("[AdBannerManager][load] attempts=$attempts")

            // Both requests run at once. The results come back through the deferreds, since a
            // loader may leave coroutines running under the one that calls it.
            val nativeResult = CompletableDeferred<Banner?>()
            val webResult = CompletableDeferred<Banner?>()
            scope.launch {
                nativeResult.completeWith(runCatching {
                    adBannerNativeLoader.load(setup.format)?.let {
                        Banner(TYPE_NATIVE, it.ad, it.view, it.clicked, it.revenuePaid, it::destroy)
                    }
                })
            }
            scope.launch {
                webResult.completeWith(runCatching {
                    adBannerWebLoader.load(setup.appLovinSdk, setup.format, setup.maxWebAdId)?.let {
                        Banner(TYPE_WEB, it.ad, it.view, it.clicked, it.revenuePaid, it::destroy)
                    }
                })
            }
            val native = nativeResult.await()
            val web = webResult.await()
            native?.let { mutableEvents.emit(AdBannerEvent.Loaded.Native(it.ad)) }
            web?.let { mutableEvents.emit(AdBannerEvent.Loaded.Web(it.ad)) }

            val best = if (native != null && web != null) {
                val nativeRevenue = native.ad.revenue
                val webRevenue = web.ad.revenue
                // On equal revenue the native banner is kept.
                if (nativeRevenue >= webRevenue) {
                    mutableEvents.emit(AdBannerEvent.Compare.Native(nativeRevenue, webRevenue))
                    withContext(coroutineContexts.ui) { web.destroy() }
                    native
                } else {
                    mutableEvents.emit(AdBannerEvent.Compare.Web(nativeRevenue, webRevenue))
                    withContext(coroutineContexts.ui) { native.destroy() }
                    web
                }
            } else {
                native ?: web
            }
            if (best == null) {
                logger.logDebug("[AdBannerManager][load] no banner")
                return
            }
            replace(best)
        }
    }

    override fun show() {
        logger.logDebug("[AdBannerManager][show]")
        mutableVisibilities.value = true
        scope.launch { displayIfVisible() }
    }

    override fun hide() {
        logger.logDebug("[AdBannerManager][hide]")
        mutableVisibilities.value = false
        scope.launch(coroutineContexts.ui) { container?.visibility = View.GONE }
    }

    private suspend fun replace(new: Banner) {
        val old = banner
        banner = new
        bannerEventsJob?.cancel()
        // Started undispatched so both flows are collected before the view can be attached.
        bannerEventsJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            launch(start = CoroutineStart.UNDISPATCHED) {
                new.clicked.collect { mutableEvents.emit(AdBannerEvent.Clicked(it, new.type)) }
            }
            launch(start = CoroutineStart.UNDISPATCHED) {
                new.revenuePaid.collect { mutableEvents.emit(AdBannerEvent.RevenuePaid(it)) }
            }
        }
        if (old != null) {
            val revenueIncreased = new.ad.revenue > old.ad.revenue
            mutableEvents.emit(
                when (new.type) {
                    TYPE_NATIVE -> AdBannerEvent.Reload.Native(revenueIncreased, new.ad, old.ad)
                    else -> AdBannerEvent.Reload.Web(revenueIncreased, new.ad, old.ad)
                }
            )
            withContext(coroutineContexts.ui) { old.destroy() }
        }
        displayIfVisible()
    }

    /**
     * Puts the current banner on screen while visible. The first time a banner is on screen counts
     * as its display.
     */
    private suspend fun displayIfVisible() {
        val banner = banner ?: return
        if (!visibilities.value) return
        val format = setup.value?.format ?: return
        val activity = gameActivity.waitActivityCreated()
        val visible = withContext(coroutineContexts.ui) {
            val container = getContainer(activity)
            if (banner.view.parent !== container) {
                container.removeAllViews()
                (banner.view.parent as? ViewGroup)?.removeView(banner.view)
                val height = (format.size.height * activity.resources.displayMetrics.density).roundToInt()
                container.addView(banner.view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER))
            }
            // A hide during the wait for the activity wins.
            val visible = visibilities.value
            container.visibility = if (visible) View.VISIBLE else View.GONE
            visible
        }
        if (!visible || banner.displayed || banner !== this.banner) return
        banner.displayed = true
        val duration = attemptsStart?.let { timeDiffer.getDiff(it) } ?: Duration.ZERO
        logger.logDebug("[AdBannerManager][display] type=${banner.type}, attempts=$attempts, duration=$duration")
        mutableEvents.emit(AdBannerEvent.Displayed(duration, attempts, banner.ad, banner.type))
        attempts = 0
        attemptsStart = null
    }

    /**
     * The banner's container at the bottom of the activity, made anew for a new activity.
     */
    private fun getContainer(activity: Activity): FrameLayout {
        container?.let { if (it.context === activity) return it }
        container?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val created = FrameLayout(activity)
        activity.addContentView(
            created,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            ),
        )
        container = created
        return created
    }
}
