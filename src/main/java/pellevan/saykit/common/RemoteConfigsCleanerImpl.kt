package pellevan.saykit.common

import pellevan.saykit.util.files

/**
 * Deletes the cached remote configs of other app keys and app versions: only
 * config_<appKey>_<version>.json of the running version can be read again.
 */
internal class RemoteConfigsCleanerImpl(
    dependencies: RemoteConfigsCleaner.Dependencies,
) : RemoteConfigsCleaner, RemoteConfigsCleaner.Dependencies by dependencies {
    override fun cleanIfNeeded() {
        val current = "config_${appKey.value}_${appInfo.version.name}.json"
        storageFile.value.files { _, name -> name.startsWith("config_") && name.endsWith(".json") && name != current }
            .forEach { file ->
                try {
                    file.delete()
                    logger.logDebug("[RemoteConfigsCleaner] deleted ${file.name}")
                } catch (e: Throwable) {
                    val msg = "[RemoteConfigsCleaner][cleanIfNeeded]"
                    logger.logError(msg, e)
                    eventsTracker.track("sk_exception", extra = msg, extra2 = e.message)
                    firebaseCrashlyticsWrapper.recordException(e)
                }
            }
    }
}
