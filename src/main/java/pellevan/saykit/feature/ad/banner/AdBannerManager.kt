package pellevan.saykit.feature.ad.banner

import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeLoader
import pellevan.saykit.feature.ad.banner.web.AdBannerWebLoader
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal interface AdBannerManager {
    fun hide()
    fun show()
    /**
     * Loads a native and a web banner and keeps the better one; a banner not displayed yet is kept
     * instead. Waits for initIfNeeded.
     */
    suspend fun load()
    val events: Flow<AdBannerEvent>
    /**
     * As a StateFlow it always holds a current visibility, so new collectors get a value at once.
     */
    val visibilities: StateFlow<Boolean>

    /**
     * Needs two Amazon ad ids and two MAX ad ids, one MAX id for the native banner and one for the
     * web banner. A null MAX id leaves that banner kind out; a null Amazon id, the Amazon bid.
     */
    suspend fun initIfNeeded(
        format: MaxAdFormat,
        appLovinSdk: AppLovinSdk,
        amazonLeaderAdId: String?,
        amazonNormalAdId: String?,
        maxNativeAdId: String?,
        maxWebAdId: String?,
    )

    interface Dependencies {
        val adBannerNativeLoader: AdBannerNativeLoader
        val adBannerWebLoader: AdBannerWebLoader
        val context: Context
        val coroutineContexts: CoroutineContexts
        val currentDuration: CurrentDuration
        val eventsTracker: EventsTracker
        val gameActivity: GameActivity
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val timeDiffer: TimeDiffer
    }
}
