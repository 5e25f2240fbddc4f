package pellevan.saykit

import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.saykit.domain.RemoteConfigManager
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    /**
     * The first start should bring it to 1 and the manual update to 2.
     */
    private val updates = AtomicInteger()

    /**
     * The callback is set before the game starts, so the update from the first load is counted.
     */
    private fun startWithCallback() {
        SayKitBridge.setRemoteConfigUpdatedCallback(object : SayKitRemoteConfigUpdatedCallback {
            override fun onRemoteConfigUpdated() {
                updates.incrementAndGet()
            }
        })
        startGame("{}")
    }

    /**
     * A getter, so each read builds the path from the application of the running test.
     */
    private val cacheFile get() = File(RuntimeEnvironment.getApplication().filesDir, "SayKit/config_example-key_1.2.json")

    @Test
    fun theServedConfigIsWhatTheGameReadsAfterStartAndAfterAManualUpdate() {
        StandInServer().use { server ->
            server.start()
            startWithCallback()

            assertEquals(1765843200, SKManager.GetRequestConfigTimestamp())
            assertEquals(1767225600, SKManager.GetSubscriptionExpirationTimestamp())
            assertEquals("standin-interstitial", SKManager.remoteConfig.ads_settings.maxsdk_interstitial_id)
            assertEquals(1, updates.get())
            // V1 keeps the answer as it came, for the next start.
            assertEquals(server.remoteConfig, cacheFile.readText())

            // A manual update: the config now has a hash, so V2 blocks; one per 15 seconds.
            server.configure("runtime", "timestamp" to 1765900000)

            // True means an update was started; the immediate second call returns false because it
            // falls inside the 15-second window.
            assertTrue(RemoteConfigManager.RequestManualConfigUpdate())
            assertFalse(RemoteConfigManager.RequestManualConfigUpdate())
            // The update finishes on the main looper; waiting for the counter to reach 2 keeps the
            // timestamp from being read too early.
            runMainLooperUntil { updates.get() == 2 }
            // The last /live/config call is the manual one; its body carries version 2 and the
            // hash from the first answer.
            val request = JsonParser.parseString(server.calls.last { it.path == "/live/config" }.body).asJsonObject
            assertEquals(2, request["rc_version"].asInt)
            assertEquals("standin-1", request["hash"].asString)
            assertEquals(1765900000, SKManager.GetRequestConfigTimestamp())
            // V2 keeps the merged config.
            assertEquals(1765900000, JsonParser.parseString(cacheFile.readText()).asJsonObject["runtime"].asJsonObject["timestamp"].asInt)
            // The second call within 15 seconds asked for nothing.
            assertEquals(2, server.calls.count { it.path == "/live/config" })
        }
    }

    @Test
    fun mergeReplacesListEntriesByKeyMergesAdsSettingsAndReplacesRuntime() {
        // Base config: places a and b, one message with English text, ads settings with a key, and
        // a runtime with a hash.
        val config = JsonManager.deserializeRemoteConfig(
            """{"ads_places":[{"place":"a","status":"off"},{"place":"b","status":"off"}],
               "game_messages":[{"code":"hi","text_en":"Hi"}],
               "ads_settings":{"maxsdk_key":"k","banner_disabled":1},
               "runtime":{"timestamp":5,"hash":"h"}}""",
        )
        // The patch changes b, adds c, gives the message only German text, changes banner_disabled
        // and sends a runtime without a hash.
        JsonManager.populateRemoteConfig(
            config,
            """{"ads_places":[{"place":"b","status":"always"},{"place":"c","status":"skip"}],
               "game_messages":[{"code":"hi","text_de":"Hallo"}],
               "ads_settings":{"banner_disabled":0},
               "runtime":{"timestamp":6}}""",
        )
        // Entries are matched by place: a is kept, b is replaced, and c is appended at the end.
        assertEquals(listOf("a" to "off", "b" to "always", "c" to "skip"), config.ads_places.map { it.place to it.status })
        // The message with code hi is replaced whole, so its English text falls back to the empty
        // default.
        assertEquals(listOf("" to "Hallo"), config.game_messages.map { it.textEnglish to it.textGerman })
        assertEquals("k", config.ads_settings.maxsdk_key)
        // Ads settings merge field by field: the key from the base stays, and banner_disabled
        // takes the patch's 0.
        assertEquals(0, config.ads_settings.banner_disabled)
        assertEquals(6, config.runtime.timestamp)
        // Runtime is replaced whole, so the hash that is missing from the patch becomes empty.
        assertEquals("", config.runtime.hash)
    }
}
