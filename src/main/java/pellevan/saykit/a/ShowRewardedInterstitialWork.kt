package pellevan.saykit.a

import kotlin.jvm.internal.Ref
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.domain.AdsManager

/**
 * Follows the interstitial that AdsManager shows in place of a rewarded ad. The game's rewarded
 * close callback gets the reward once the interstitial was displayed and closed, and no reward
 * when it failed to display.
 */
internal class ShowRewardedInterstitialWork(
    private val showTimeWaste: Ref.IntRef,
    private val callback: SayKitRewardedClosedCallback?,
    private val place: String,
) {
    suspend fun run() {
        followInterstitialShow(showTimeWaste, place, AdsManager._lastRewardedShowTimestamp) { displayed ->
            AdsManager.callRewardedClosedCallback(displayed, callback)
        }
    }
}
