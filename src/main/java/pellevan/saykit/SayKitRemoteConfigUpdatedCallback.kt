package pellevan.saykit

/**
 * Told when a remote config update request has ended, on the work thread. The config is unchanged
 * when the download failed.
 */
interface SayKitRemoteConfigUpdatedCallback {
    fun onRemoteConfigUpdated()
}
