/*
 * Describes the events a rewarded-ad loader reports to its collectors. Each event carries the MAX
 * ad or error it concerns. Events tied to a load or a show also carry the floor in effect when
 * they were raised, which is null when no floor applied, along with the floor extra list.
 */
package pellevan.saykit.feature.ad.rewarded

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

public sealed interface AdRewardedEvent {
    class UserRewarded(
        val ad: MaxAd,
        val floor: Float?,
        val floorExtra: List<String>?,
    ) : AdRewardedEvent

    class LoadFailed(
        val error: MaxError,
    ) : AdRewardedEvent

    class Loaded(
        val ad: MaxAd,
        val floor: Float?,
        val floorExtra: List<String>?,
    ) : AdRewardedEvent

    class DisplayFailed(
        val error: MaxError,
        val ad: MaxAd,
        val floor: Float?,
        val floorExtra: List<String>?,
    ) : AdRewardedEvent

    class Displayed(
        val ad: MaxAd,
        val floor: Float?,
        val floorExtra: List<String>?,
    ) : AdRewardedEvent

    class Hidden(
        val ad: MaxAd,
        val floor: Float?,
        val floorExtra: List<String>?,
    ) : AdRewardedEvent

    /**
     * Unlike the load and show events, this one carries no floor data.
     */
    class RevenuePaid(
        val ad: MaxAd,
    ) : AdRewardedEvent

    class Clicked(
        val ad: MaxAd,
    ) : AdRewardedEvent
}
