package pellevan.saykit.feature.live_updates

/**
 * Each kind has a fixed short name, and every kind carries floorExtra.
 */
internal sealed class LiveUpdatesKind(
    val name: String,
    val floorExtra: List<String>
) {
    class AdImpression(floorExtra: List<String>) : LiveUpdatesKind("imp", floorExtra)
    class InAppPurchase(floorExtra: List<String>) : LiveUpdatesKind("iap", floorExtra)
    class InterstitialLoaded(
        val network: String,
        val cpm: Double,
        floorExtra: List<String>
    ) : LiveUpdatesKind("int_load", floorExtra)
    class Timer(floorExtra: List<String>) : LiveUpdatesKind("timer", floorExtra)
}
