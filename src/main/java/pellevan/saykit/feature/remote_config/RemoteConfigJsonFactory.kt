package pellevan.saykit.feature.remote_config

import pellevan.saykit.common.LiveRequestFields
import pellevan.saykit.common.createLiveRequestJson

/**
 * The body of a remote config request: the app and device, as the migration request names them,
 * the protocol version (1: one JSON config; 2: blocks applied onto the config held) and, for
 * version 2, the hash of the config held.
 */
internal interface RemoteConfigJsonFactory {
    fun createJson(configVersion: Int): String

    interface Dependencies : LiveRequestFields {
        val remoteConfigManager: RemoteConfigManager
    }
}

internal fun RemoteConfigJsonFactory(dependencies: RemoteConfigJsonFactory.Dependencies): RemoteConfigJsonFactory =
    object : RemoteConfigJsonFactory, RemoteConfigJsonFactory.Dependencies by dependencies {
        override fun createJson(configVersion: Int): String = createLiveRequestJson().apply {
            addProperty("rc_version", configVersion)
            if (configVersion == 2) addProperty("hash", remoteConfigManager.remoteConfig.runtime.hash)
        }.toString()
    }
