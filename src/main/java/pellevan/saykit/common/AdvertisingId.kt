package pellevan.saykit.common

import pellevan.saykit.platform.Logger
import pellevan.shared.manager.AdvertisingIdManager

/**
 * The advertising id sent as "idfa" with every event.
 */
internal interface AdvertisingId {
    var value: String

    /**
     * Loads the id and keeps it for the next launch.
     */
    suspend fun init()

    interface Dependencies {
        val advertisingIdManager: AdvertisingIdManager
        val logger: Logger
        val storage: Storage
    }
}
