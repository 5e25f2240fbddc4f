package pellevan.saykit

import com.applovin.impl.StandInLog
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.saykit.domain.AdsManager
import pellevan.standin.StandInServer

/**
 * A getter, so each read builds the File from the current application's filesDir.
 */
private val conversions get() = File(RuntimeEnvironment.getApplication().filesDir, "SayKit/conversions.json")

@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    private val liveUpdatesManager by ServiceLocator.liveUpdatesManager

    @Test
    fun theLiveServersCommandsFloorsAndTimerTakeEffectOncePerHash() {
        StandInServer().use { server ->
            server.start()
            // An earlier run sent command standin-c1 and was told to ping every 2 seconds.
            conversions.parentFile!!.mkdirs()
            // The stored timer of 2 and the live answer's timer, changed from 30 to 2, let two
            // timer pings come within seconds.
            conversions.writeText("""{"config":{"timer":2},"commandHashes":["standin-c1"]}""")
            // The live answer's skip params become 20 s of playing time and a 40 s timeout, which
            // are checked below.
            server.liveAnswer = server.liveAnswer.replace("\"timer\": 30", "\"timer\": 2")
                .replace("\"interstitial_min_ptime\": 0, \"interstitial_timeout\": 0", "\"interstitial_min_ptime\": 20, \"interstitial_timeout\": 40")
            // Two interstitial units: the first one loads at the live server's floors.
            server.remoteConfig = server.remoteConfig.replace("\"maxsdk_interstitial_id\": \"standin-interstitial\"",
                "\"maxsdk_interstitial_ids\": [\"standin-interstitial\", \"standin-interstitial-2\"]")
            startGame("{}")

            // pings reads server.calls again on each call, so it sees pings that arrive while a
            // loop waits.
            val pings = { server.calls.filter { it.path == "/live/ping" }.map { it.request.requestUrl!! } }
            // Two timer pings show that the timer repeats; the first one is then checked for its
            // query fields.
            runMainLooperUntil { pings().count { it.queryParameter("kind") == "timer" } >= 2 }
            val ping = pings().first { it.queryParameter("kind") == "timer" }
            for (field in listOf("appKey", "idfa", "idfv", "installTs", "ptime", "saykit", "segment", "ts", "version")) {
                assertTrue(field, ping.queryParameter(field) != null)
            }
            // standin-c1 was sent before; standin-c2 is sent once, though every answer carries it.
            assertTrue(FirebaseAnalytics.loggedEvents.none { it.name == "live_conversion" })
            // The conversion goes to Facebook once, with value 2.0, and not to Firebase.
            assertEquals(listOf(2.0), AppEventsLogger.loggedEvents.filter { it.name == "live_conversion" }.map { it.valueToSum })
            runMainLooperUntil { "standin-c2" in conversions.readText() }
            // The floors and skip params that it sends are the ones ads go by.
            assertEquals(listOf(1.5f, 0.75f), liveUpdatesManager.interstitialFloors)
            assertEquals(listOf("standin-floor"), liveUpdatesManager.interstitialFloorExtra)
            assertEquals(20.seconds to 40.seconds, liveUpdatesManager.interstitialSkipParams.let { it.minPlayingTime to it.showTimeout })

            // After an impression: an imp ping with the floors' extra, and the next load at the first floor.
            server.liveAnswer = server.liveAnswer.replace("\"interstitial_min_ptime\": 20, \"interstitial_timeout\": 40", "\"interstitial_min_ptime\": 0, \"interstitial_timeout\": 0")
            // The answer's skip params go back to 0, and the loop waits until a later answer has
            // been applied and an interstitial is loaded, so the show is not held back by playing
            // time.
            runMainLooperUntil { liveUpdatesManager.interstitialSkipParams.minPlayingTime == Duration.ZERO && AdsManager.hasInterstitial }
            // Clearing the log leaves only calls made after this impression for the check at the
            // end.
            StandInLog.clear()
            assertTrue(SayKitBridge.showInterstitial("level_end", object : SayKitInterstitialClosedCallback {
                override fun onInterstitialClosed() {}
            }))
            runMainLooperUntil { MaxInterstitialAd.closeShownAd() }
            runMainLooperUntil { pings().any { it.queryParameter("kind") == "imp" } }
            assertEquals("[\"standin-floor\"]", pings().first { it.queryParameter("kind") == "imp" }.queryParameter("extra"))
            // The reload after the impression carries the first floor, 1.5, as an extra parameter.
            runMainLooperUntil { "MaxInterstitialAd[standin-interstitial].setExtraParameter jC7Fp=1.5" in StandInLog.events() }
        }
    }
}

/** With runtime.disable_cv_manager the live server is not asked. */
@RunWith(RobolectricTestRunner::class)
class LiveUpdatesDisabledTest {
    @Test
    fun nothingIsSentWhenTheConfigTurnsLiveUpdatesOff() {
        StandInServer().use { server ->
            server.start()
            // disable_cv_manager is set before startGame, and a 1 s timer is stored, so 3 s of
            // running gives room for pings if the live server were still asked.
            server.configure("runtime", "disable_cv_manager" to 1)
            conversions.parentFile!!.mkdirs()
            conversions.writeText("""{"config":{"timer":1},"commandHashes":[]}""")
            startGame("{}")
            waitRunning(3_000)
            assertTrue(server.calls.none { it.path == "/live/ping" })
        }
    }
}
