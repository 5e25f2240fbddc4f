/*
 * Creates the web banner loader, handing callers only its AdBannerWebLoader interface.
 */
@file:JvmName("AdBannerWebLoaderKt")

package pellevan.saykit.feature.ad.banner.web

internal fun AdBannerWebLoader(dependencies: AdBannerWebLoader.Dependencies): AdBannerWebLoader =
    AdBannerWebLoaderImpl(dependencies)
