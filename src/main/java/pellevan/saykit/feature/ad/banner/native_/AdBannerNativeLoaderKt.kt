/*
 * Creates the native banner loader, handing callers only its AdBannerNativeLoader interface.
 */
@file:JvmName("AdBannerNativeLoaderKt")

package pellevan.saykit.feature.ad.banner.native_

internal fun AdBannerNativeLoader(dependencies: AdBannerNativeLoader.Dependencies): AdBannerNativeLoader =
    AdBannerNativeLoaderImpl(dependencies)
