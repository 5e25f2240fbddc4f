package pellevan.saykit.common

import android.content.pm.PackageManager

private const val KEY_APP_KEY = "pellevan.saykit.app_key"
private const val KEY_VERSION = "pellevan.saykit.version"

/**
 * Reads the meta-data that the game's AndroidManifest.xml gives its application:
 * pellevan.saykit.app_key (text) and pellevan.saykit.version (a whole number, 0 when absent).
 */
internal class ManifestParametersImpl(
    dependencies: ManifestParameters.Dependencies,
) : ManifestParameters, ManifestParameters.Dependencies by dependencies {
    private val metaData by lazy {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }

    override val appKey: String? get() = metaData?.getString(KEY_APP_KEY)

    override val version: Int get() = metaData?.getInt(KEY_VERSION) ?: 0
}
