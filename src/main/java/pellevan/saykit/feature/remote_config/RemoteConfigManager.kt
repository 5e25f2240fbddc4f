/*
 * Declares the remote config contract: read-only state about the loaded config and its cache,
 * suspend loaders for the init and attribution stages, migration from an earlier version, and a
 * nullable update callback.
 */
package pellevan.saykit.feature.remote_config

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.data.RemoteConfig

interface RemoteConfigManager {
    val cachePath: String
    val isInitialized: Boolean
    val loadedFromNetwork: Boolean
    val remoteConfig: RemoteConfig

    suspend fun initLocalConfig(
        appKey: String,
        version: String,
    )

    suspend fun loadFromInit()

    suspend fun loadFromAttribution()

    suspend fun callRemoteConfigUpdatedCallback()

    fun requestManualConfigUpdate(): Boolean

    suspend fun requestConfigMigration(sourceVersion: String)

    fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback?)

    /**
     * Declares no members, so any object can serve as the factory's dependencies.
     */
    interface Dependencies
}
