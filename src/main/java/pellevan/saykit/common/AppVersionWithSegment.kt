package pellevan.saykit.common

import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.shared.common.AppInfo

/**
 * The app's version name, followed by the analytics segment when there is one: "1.2" or "1.2.3".
 */
internal interface AppVersionWithSegment {
    val value: String

    interface Dependencies {
        val appInfo: AppInfo
        val localConfig: LocalConfig
        val remoteConfigManager: RemoteConfigManager
    }
}

internal class AppVersionWithSegmentImpl(
    dependencies: AppVersionWithSegment.Dependencies,
) : AppVersionWithSegment, AppVersionWithSegment.Dependencies by dependencies {
    // The same rule as the version that EventsQueue sends: a local override of 0 or more wins.
    override val value: String
        get() {
            val overrideSegment = localConfig.value.overrideAnalyticSegment
            val segment = if (overrideSegment >= 0) overrideSegment else remoteConfigManager.remoteConfig.runtime.segment
            return if (segment > 0) "${appInfo.version.name}.$segment" else appInfo.version.name
        }
}
