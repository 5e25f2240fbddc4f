/*
 * Holds a request kind, an optional interstitial network and CPM, and optional extra floor
 * strings.
 */
package pellevan.saykit.feature.live_updates

internal class LiveUpdatesRequest(
    val kind: String,
    val interstitial: Interstitial?,
    val floorExtra: List<String>?,
) {
    class Interstitial(
        val network: String,
        val cpm: Double,
    )
}
