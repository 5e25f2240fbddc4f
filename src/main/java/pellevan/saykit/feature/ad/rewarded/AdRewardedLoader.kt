/*
 * Declares the contract for a rewarded-ad loader. A one-time setup takes an SDK instance and ad
 * unit ids, then load and show follow, with outcomes reported through the events flow rather than
 * through return values.
 */
package pellevan.saykit.feature.ad.rewarded

import com.applovin.sdk.AppLovinSdk

import kotlinx.coroutines.flow.Flow

import pellevan.saykit.common.EventsTracker
import pellevan.saykit.feature.ad.amazon.AdAmazonManager
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal interface AdRewardedLoader {

    /**
     * These are the services the loader reads and calls; the implementation delegates these
     * members straight to the supplied object.
     */
    public interface Dependencies {
        public val adAmazonManager: AdAmazonManager
        public val currentDuration: CurrentDuration
        public val eventsTracker: EventsTracker
        public val liveUpdatesManager: LiveUpdatesManager
        public val logger: Logger
        public val remoteConfigManager: RemoteConfigManager
        public val timeDiffer: TimeDiffer
    }

    /**
     * True when an ad is ready to show now; show does nothing when none is ready.
     */
    public val hasAd: Boolean
    public val events: Flow<AdRewardedEvent>

    public suspend fun initIfNeeded(appLovinSdk: AppLovinSdk?, amazonAdId: String?, maxAdIds: List<String>?)
    public fun load()
    public fun show()
}
