/*
 * Holds per-format ad placement settings and resolves which network setting serves a banner
 * request for a given ad type.
 */
package pellevan.saykit.core

data class AdMediationConfig(
    val mediations: List<Mediation>,
    var networkSettings: List<Mediation>,
    val interstitial: PlacementConfig,
    val rewarded: PlacementConfig,
    val banner: BannerConfig,
    val inPlay: InPlayConfig,
    val isDebug: Boolean,
    val amazonEnabled: Boolean,
    val amazonAppId: String?,
) {

    fun getPlacementConfig(adType: AdType) = when (adType) {
        AdType.INTERSTITIAL -> interstitial
        AdType.REWARDED -> rewarded
    }

    fun findMediation(
        request: BannerRequest,
        adType: AdType,
    ): Mediation? {
        // Returns the first setting whose adapter name and the request's network name contain one
        // another ignoring case (for example "AppLovinMax" and "applovin"), that lists the
        // request's placement and whose adTypes include the code; a null adTypes never matches.
        return networkSettings.find { setting ->
            (request.networkName.contains(setting.adapterName, true) ||
                    setting.adapterName.contains(request.networkName, true)) &&
                    setting.placements.contains(request.placement) &&
                    setting.adTypes?.contains(adType.code) == true
        }
    }
}
