package pellevan.saykit

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.startGame

/** A start after an earlier one, with the config server unreachable. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigCacheTest {
    /**
     * Counts update callbacks; it is atomic because the callback may run on another thread.
     */
    private val updates = AtomicInteger()

    @Test
    fun withTheServerDownTheStartAnswersFromTheCachedFile() {
        // The name joins the example app key and version name 1.2, so the start finds this file as
        // its cache.
        val cacheFile = File(RuntimeEnvironment.getApplication().filesDir, "SayKit/config_example-key_1.2.json")
        cacheFile.parentFile!!.mkdirs()
        cacheFile.writeText("""{"runtime":{"timestamp":42,"vip_expire_at":43}}""")
        // Registered before startGame, so the update that comes from the cache is counted.
        SayKitBridge.setRemoteConfigUpdatedCallback(object : SayKitRemoteConfigUpdatedCallback {
            override fun onRemoteConfigUpdated() {
                updates.incrementAndGet()
            }
        })
        startGame("{}")

        assertEquals(42, SKManager.GetRequestConfigTimestamp())
        assertEquals(43, SKManager.GetSubscriptionExpirationTimestamp())
        assertEquals(1, updates.get())
    }
}
