package pellevan.saykit

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.standin.StandInServer
import pellevan.standin.StandInTls

private val conversions get() = File(RuntimeEnvironment.getApplication().filesDir, "SayKit/conversions.json")

@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun trustStandInServer() {
            StandInTls.installTrustStore()
        }
    }

    private val liveUpdatesManager by ServiceLocator.liveUpdatesManager

    @Test
    fun theLiveServersCommandsFloorsAndTimerTakeEffectOncePerHash() {
        StandInServer().use { server ->
            server.start()
            // An earlier run sent command standin-c1 and was told to ping every 2 seconds.
            conversions.parentFile!!.mkdirs()
            conversions.writeText("""{"config":{"timer":2},"commandHashes":["standin-c1"]}""")
            server.liveAnswer = server.liveAnswer.replace("\"timer\": 30", "\"timer\": 2")
            startGame("{}")

            runMainLooperUntil { server.calls.count { it.path == "/live/ping" } >= 2 }
            val ping = server.calls.first { it.path == "/live/ping" }.request.requestUrl!!
            assertEquals("timer", ping.queryParameter("kind"))
            for (field in listOf("appKey", "idfa", "idfv", "installTs", "ptime", "saykit", "segment", "ts", "version")) {
                assertTrue(field, ping.queryParameter(field) != null)
            }
            // standin-c1 was sent before; standin-c2 is sent once, though every answer carries it.
            assertTrue(FirebaseAnalytics.loggedEvents.none { it.name == "live_conversion" })
            assertEquals(listOf(2.0), AppEventsLogger.loggedEvents.filter { it.name == "live_conversion" }.map { it.valueToSum })
            runMainLooperUntil { "standin-c2" in conversions.readText() }
            // The floors and skip params that it sends are the ones ads go by.
            assertEquals(listOf(1.5f, 0.75f), liveUpdatesManager.interstitialFloors)
            assertEquals(listOf("standin-floor"), liveUpdatesManager.interstitialFloorExtra)
            assertEquals(20.seconds to 40.seconds, liveUpdatesManager.interstitialSkipParams.let { it.minPlayingTime to it.showTimeout })
        }
    }
}

/** With runtime.disable_cv_manager the live server is not asked. */
@RunWith(RobolectricTestRunner::class)
class LiveUpdatesDisabledTest {
    @Test
    fun nothingIsSentWhenTheConfigTurnsLiveUpdatesOff() {
        StandInTls.installTrustStore()
        StandInServer().use { server ->
            server.start()
            server.remoteConfig = server.remoteConfig.replace("\"hash\": \"standin-1\"", "\"hash\": \"standin-1\", \"disable_cv_manager\": 1")
            conversions.parentFile!!.mkdirs()
            conversions.writeText("""{"config":{"timer":1},"commandHashes":[]}""")
            startGame("{}")
            val until = System.currentTimeMillis() + 3_000
            runMainLooperUntil { System.currentTimeMillis() > until }
            assertTrue(server.calls.none { it.path == "/live/ping" })
        }
    }
}
