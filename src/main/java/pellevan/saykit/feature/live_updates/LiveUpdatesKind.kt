/*
 * A closed set of request triggers, each fixing the kind name sent in the request and carrying the
 * interstitial floor extras; InterstitialLoaded also carries the network and cpm.
 */
package pellevan.saykit.feature.live_updates

internal sealed class LiveUpdatesKind(
    val name: String,
    val floorExtra: List<String>?
) {
    class AdImpression(interstitialFloorExtra: List<String>?) : LiveUpdatesKind("imp", interstitialFloorExtra)
    class InAppPurchase(interstitialFloorExtra: List<String>?) : LiveUpdatesKind("iap", interstitialFloorExtra)
    class InterstitialLoaded(
        val network: String,
        val cpm: Double,
        interstitialFloorExtra: List<String>?
    ) : LiveUpdatesKind("int_load", interstitialFloorExtra)
    class Timer(interstitialFloorExtra: List<String>?) : LiveUpdatesKind("timer", interstitialFloorExtra)
}
