package pellevan.saykit

import com.adjust.sdk.Adjust
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    @Test
    fun theAttributionIsPostedRetriedAsAnsweredAndItsConfigReloadIsTaken() {
        StandInServer().use { server ->
            server.start()
            // The first answer asks to try again in a second; the next one asks for a config reload.
            server.attributionAnswers += """{"retry":1,"success":0,"error":"not yet"}"""
            // Counts remote-config updates. It is registered before the game starts so that the
            // update from the start's own config load is counted too.
            val updates = AtomicInteger()
            SayKitBridge.setRemoteConfigUpdatedCallback(object : SayKitRemoteConfigUpdatedCallback {
                override fun onRemoteConfigUpdated() {
                    updates.incrementAndGet()
                }
            })
            startGame("""{"attributionConfigUpdate":true,"enableSmartInterstitials":true}""")

            // The two updates are the start's config load and the reload taken from the
            // attribution answer. The 30 s limit leaves room for the one-second retry delay.
            runMainLooperUntil(30_000) { updates.get() == 2 }
            // Adjust runs with the token of the game's saykit_attribution_settings.json.
            assertEquals("examplegame123", Adjust.config.appToken)
            val posts = server.calls.filter { it.path == "/live/attribution" }.map { JsonParser.parseString(it.body).asJsonObject }
            // There is one post per answer, so the retry answer led to exactly one more attempt,
            // numbered 2.
            assertEquals(listOf(1, 2), posts.map { it["attempt"].asInt })
            assertEquals("Organic", posts[0]["network"].asString)
            assertEquals("example-key", posts[0]["appKey"].asString)
            for (field in listOf("idfa", "idfv", "version", "hash")) assertEquals(field, true, posts[0].has(field))
            // Two config fetches, matching the two updates counted above.
            assertEquals(2, server.calls.count { it.path == "/live/config" })
            // An organic user without a Facebook referrer is a smart user.
            assertEquals("""{"network":"Organic","fbInstallReferrer":null}""", server.awaitEvent("sk_smart_user")["extra"].asString)
        }
    }
}
