/*
 * Events emitted by the interstitial ad units. Display, hide and load events carry the floor and
 * floor extras that applied when they fired; either one is null when unset.
 */
package pellevan.saykit.feature.ad.intersitial

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

internal sealed interface AdInterstitialEvent {
    class Clicked(val ad: MaxAd) : AdInterstitialEvent
    class DisplayFailed(val error: MaxError, val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdInterstitialEvent
    class Displayed(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdInterstitialEvent
    class Hidden(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdInterstitialEvent
    /**
     * Sent only after every unit in a load cycle has failed.
     */
    class LoadFailed(val error: MaxError) : AdInterstitialEvent
    class Loaded(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdInterstitialEvent
    class RevenuePaid(val ad: MaxAd) : AdInterstitialEvent
}
