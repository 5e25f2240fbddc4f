/*
 * Factory that hides AdBannerNoFillTrackerImpl behind the interface.
 */
@file:JvmName("AdBannerNoFillTrackerKt")

package pellevan.saykit.feature.ad.banner

internal fun AdBannerNoFillTracker(dependencies: AdBannerNoFillTracker.Dependencies): AdBannerNoFillTracker =
    AdBannerNoFillTrackerImpl(dependencies)
