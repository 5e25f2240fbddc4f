package pellevan.shared.common

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The host app's package name and version, as the PackageManager reports them.
 */
interface AppInfo {
    val packageName: String
    val version: Version

    class Version(val name: String, val code: Long)

    interface Dependencies {
        val context: Context
    }
}

fun AppInfo(dependencies: AppInfo.Dependencies): AppInfo =
    object : AppInfo, AppInfo.Dependencies by dependencies {
        override val packageName: String get() = context.packageName

        // The version of an installed package cannot change while its process runs.
        override val version: AppInfo.Version by lazy {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            AppInfo.Version(packageInfo.versionName.orEmpty(), PackageInfoCompat.getLongVersionCode(packageInfo))
        }
    }
