/*
 * Creates the interstitial loader, handing callers only its AdInterstitialLoader interface.
 */
@file:JvmName("AdInterstitialLoaderKt")

package pellevan.saykit.feature.ad.intersitial

internal fun AdInterstitialLoader(dependencies: AdInterstitialLoader.Dependencies): AdInterstitialLoader =
    AdInterstitialLoaderImpl(dependencies)
