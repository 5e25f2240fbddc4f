/*
 * Reports the package name of the app that installed this one, choosing the platform API by
 * Android version. The lookup runs afresh on each read of the property. A failure of the newer API
 * is logged, tracked as an sk_exception event and recorded in Crashlytics, and the property then
 * reads as null.
 */
package pellevan.saykit.platform

import android.content.Context
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageManager
import android.os.Build
import pellevan.saykit.common.EventsTracker
import pellevan.shared.util.trimOrNullIfBlank

internal fun InstallerInfo(dependencies: InstallerInfo.Dependencies): InstallerInfo =
    object : InstallerInfo, InstallerInfo.Dependencies by dependencies {
        // Wraps getInstallSourceInfo so any Throwable, such as one for an unknown package, becomes
        // null instead of escaping the property getter.
        private fun PackageManager.getInstallSourceInfoSafety(packageName: String): InstallSourceInfo? =
            try {
                getInstallSourceInfo(packageName)
            } catch (e: Throwable) {
                val msg = "[InstallerInfo][getInstallSourceInfoSafety]"
                logger.logError(msg, e)
                eventsTracker.track("sk_exception", extra = msg, extra2 = e.message)
                firebaseCrashlyticsWrapper.recordException(e)
                null
            }

        override val installingPackageName: String?
            get() {
                // getInstallSourceInfo exists only from Android 11 (R); older versions fall back
                // to the deprecated getInstallerPackageName.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    context.packageManager.getInstallSourceInfoSafety(context.packageName)?.installingPackageName.trimOrNullIfBlank()
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getInstallerPackageName(context.packageName).trimOrNullIfBlank()
                }
            }
    }

internal interface InstallerInfo {
    /**
     * The package of the store that installed the app, or null when unknown.
     */
    val installingPackageName: String?

    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
    }
}
