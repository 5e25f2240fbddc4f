package pellevan.example

import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.SKManager
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.standin.StandInServer
import pellevan.standin.StandInTls

/**
 * The Unity host's part, run by Robolectric: the app starts (and with it the SayKit provider of the
 * manifest), the game's activity is created, the game hands SayKit its config through the bridge,
 * and what comes back is printed: SayKit's init states, the game's full-screen ads (an interstitial
 * and a rewarded ad, closed as a player would) and the events that reach the stand-in events server.
 *
 * mvn -q -B initialize && mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    companion object {
        // Before SayKit's first OkHttpClient: the stand-in server's certificate root is trusted.
        @BeforeClass
        @JvmStatic
        fun trustStandInServer() {
            StandInTls.installTrustStore()
        }
    }

    @Test
    fun run() {
        StandInServer().use { server ->
            server.start()
            startAppProcess()
            val initStates = InitStates()
            SayKitBridge.setInitStateChangedCallback(initStates)
            SayKitBridge.setRemoteConfigUpdatedCallback(object : SayKitRemoteConfigUpdatedCallback {
                override fun onRemoteConfigUpdated() = println("SayKit remote config updated")
            })
            Robolectric.buildActivity(GameActivity::class.java).setup()

            // The ad callbacks print what they hear; the closed callbacks say which show ended.
            val closed = LinkedBlockingQueue<String>()
            val ads = object : SayKitAdShownCallback, SayKitInterstitialClosedCallback, SayKitRewardedClosedCallback {
                override fun onAdShown(type: String, time: String, network: String, creativeId: String) =
                    println("SayKit ad shown: $type from $network")
                override fun onInterstitialClosed() { closed.add("interstitial closed") }
                override fun onRewardedClosed(rewarded: Boolean) { closed.add("rewarded closed, rewarded=$rewarded") }
            }
            SayKitBridge.setAdShownCallback(ads)

            SayKitBridge.init("""{"disableBanner":true,"overrideAnalyticSegment":2}""", """{"unity":"6000.0.30f1"}""")
            do {
                val state = initStates.next()
                println("SayKit init state: $state")
            } while (state != SayKitInitState.Done)
            println("remote config: timestamp ${SKManager.GetRequestConfigTimestamp()}, " +
                "subscription expires ${SKManager.GetSubscriptionExpirationTimestamp()}, " +
                "game settings ${SKManager.remoteConfig.gameSettingsJson}")

            // At a level's end the game asks for an interstitial, each frame until one shows (ads load
            // after the start); the player closes it. Then a rewarded ad, watched to its end.
            runMainLooperUntil { SayKitBridge.showInterstitial("level_end", ads) }
            runMainLooperUntil { MaxInterstitialAd.closeShownAd() }
            runMainLooperUntil { closed.isNotEmpty() }
            println("SayKit: ${closed.take()}")
            runMainLooperUntil { SayKitBridge.showRewarded("bonus", ads) }
            runMainLooperUntil { MaxRewardedAd.closeShownAd(true) }
            runMainLooperUntil { closed.isNotEmpty() }
            println("SayKit: ${closed.take()}")

            // SayKit uploads its events every 5 seconds.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
            server.awaitEvent("saykit_loaded")
            server.events.forEach { println("events server got: ${it.line}") }
        }
    }
}
