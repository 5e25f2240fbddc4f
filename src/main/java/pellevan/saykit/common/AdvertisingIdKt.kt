/*
 * Builds an AdvertisingId whose value comes from storage until init loads and stores a fresh one.
 */
package pellevan.saykit.common

internal fun AdvertisingId(dependencies: AdvertisingId.Dependencies): AdvertisingId = object: AdvertisingId, AdvertisingId.Dependencies by dependencies {
    override var value: String = storage.advertisingId ?: ""

    override suspend fun init() {
        val value = advertisingIdManager.getOrLoad()

        logger.logDebug("[AdvertisingId] value=$value")

        // Saved so that a later instance starts with this value before init runs.
        storage.advertisingId = value
        this.value = value
    }
}
