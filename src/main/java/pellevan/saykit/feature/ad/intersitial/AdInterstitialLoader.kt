/*
 * Contract for interstitial ads. initIfNeeded sets up the MAX units once, load starts a load
 * cycle, show displays a ready ad, hasAd reports readiness, and events streams the units'
 * callbacks. Dependencies lists the services an implementation is given; because the interface is
 * sealed, implementations must sit in this module and package.
 */
package pellevan.saykit.feature.ad.intersitial

import com.applovin.sdk.AppLovinSdk

import kotlinx.coroutines.flow.Flow

import pellevan.saykit.common.EventsTracker
import pellevan.saykit.feature.ad.amazon.AdAmazonManager
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal sealed interface AdInterstitialLoader {
    interface Dependencies {
        val adAmazonManager: AdAmazonManager
        val currentDuration: CurrentDuration
        val timeDiffer: TimeDiffer
        val eventsTracker: EventsTracker
        val liveUpdatesManager: LiveUpdatesManager
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
    }

    val events: Flow<AdInterstitialEvent>
    val hasAd: Boolean
    suspend fun initIfNeeded(appLovinSdk: AppLovinSdk?, amazonAdId: String?, maxAdIds: List<String>?)
    fun load()
    fun show()
}
