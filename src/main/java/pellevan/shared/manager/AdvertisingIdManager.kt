package pellevan.shared.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.util.throwIfCancel

/**
 * The advertising id (idfa). value stays null until getOrLoad has loaded it once.
 */
interface AdvertisingIdManager {
    val value: String?

    /**
     * Loads the id on the first call and then returns the loaded one. When it cannot be loaded the
     * result is empty, and the next call tries again.
     */
    suspend fun getOrLoad(): String

    interface Dependencies {
        val advertisingClient: AdvertisingClient
    }
}

fun AdvertisingIdManager(dependencies: AdvertisingIdManager.Dependencies): AdvertisingIdManager =
    object : AdvertisingIdManager, AdvertisingIdManager.Dependencies by dependencies {
        @Volatile
        override var value: String? = null

        override suspend fun getOrLoad(): String {
            value?.let { return it }
            val loaded = withContext(Dispatchers.IO) {
                try {
                    advertisingClient.getId()
                } catch (e: Exception) {
                    e.throwIfCancel()
                    null
                }
            }
            if (loaded.isNullOrBlank()) return ""
            value = loaded
            return loaded
        }
    }
