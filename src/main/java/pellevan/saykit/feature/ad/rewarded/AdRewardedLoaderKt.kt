/*
 * Creates the rewarded ad loader, handing callers only its AdRewardedLoader interface.
 */
@file:JvmName("AdRewardedLoaderKt")

package pellevan.saykit.feature.ad.rewarded

internal fun AdRewardedLoader(dependencies: AdRewardedLoader.Dependencies): AdRewardedLoader =
    AdRewardedLoaderImpl(dependencies)
