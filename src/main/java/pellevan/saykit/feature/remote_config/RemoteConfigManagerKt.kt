/*
 * Adapts the shared DomainRemoteConfigManager object to the RemoteConfigManager interface, and
 * every member forwards straight to it. All state therefore lives in that single object, and every
 * instance this factory returns reads and changes the same config, flags and callback. The
 * dependencies are delegated, but none of the members below use them.
 */
package pellevan.saykit.feature.remote_config

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.data.RemoteConfig
import pellevan.saykit.domain.RemoteConfigManager as DomainRemoteConfigManager

internal fun RemoteConfigManager(dependencies: RemoteConfigManager.Dependencies): RemoteConfigManager =
    object : RemoteConfigManager, RemoteConfigManager.Dependencies by dependencies {
        // Each property is a getter, so it reads the domain object on every access rather than
        // once at creation, and it reflects any load that finishes later.
        override val cachePath: String
            get() = DomainRemoteConfigManager.GetCachePath()

        override val isInitialized: Boolean
            get() = DomainRemoteConfigManager.Initialized

        override val loadedFromNetwork: Boolean
            get() = DomainRemoteConfigManager.loadedFromNetwork

        override val remoteConfig: RemoteConfig
            get() = DomainRemoteConfigManager.Config

        // Hands the app key and version to the domain manager unchanged and checks neither of them
        // here.
        override suspend fun initLocalConfig(
            appKey: String,
            version: String,
        ) {
            DomainRemoteConfigManager.InitializeLocalConfig(
                appKey,
                version,
            )
        }

        override suspend fun loadFromInit() {
            DomainRemoteConfigManager.loadFromInit()
        }

        override suspend fun loadFromAttribution() {
            DomainRemoteConfigManager.loadFromAttribution()
        }

        override suspend fun callRemoteConfigUpdatedCallback() {
            DomainRemoteConfigManager.callRemoteConfigUpdatedCallback()
        }

        // The Boolean comes straight from the domain manager, and this wrapper neither changes it
        // nor retries.
        override fun requestManualConfigUpdate(): Boolean {
            return DomainRemoteConfigManager.RequestManualConfigUpdate()
        }

        override suspend fun requestConfigMigration(sourceVersion: String) {
            DomainRemoteConfigManager.RequestConfigMigration(sourceVersion)
        }

        // Null is passed through as well, so clearing the callback is done by passing null.
        override fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback?) {
            DomainRemoteConfigManager.setRemoteConfigUpdatedCallback(callback)
        }
    }
