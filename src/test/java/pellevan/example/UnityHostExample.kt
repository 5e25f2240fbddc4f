package pellevan.example

import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.SayKitInitState
import pellevan.saypromo.SayPromo
import pellevan.saypromo.SayPromoAd
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoTokenCallback
import pellevan.saypromo.ad.AdActivity
import pellevan.saypromo.ad.JsBridge
import pellevan.standin.StandInServer
import pellevan.standin.StandInTls

/**
 * The Unity host's part, run by Robolectric: the app starts (and with it the SayKit provider of the
 * manifest), the game's activity is created, the game hands SayKit its config through the bridge,
 * and what comes back is printed: SayKit's init states and the events that reach the stand-in
 * events server.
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
            Robolectric.buildActivity(GameActivity::class.java).setup()

            SayKitBridge.init("""{"disableBanner":true,"overrideAnalyticSegment":2}""", """{"unity":"6000.0.30f1"}""")
            do {
                val state = initStates.next()
                println("SayKit init state: $state")
            } while (state != SayKitInitState.Done)

            // SayKit uploads its events every 5 seconds.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
            server.awaitEvent("saykit_loaded")
            server.events.forEach { println("events server got: ${it.line}") }
        }
    }

    /** The game's use of SayPromo: a bid token, then an interstitial loaded and shown. */
    @Test
    fun sayPromo() {
        StandInServer().use { server ->
            server.start()
            val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
            val sayPromo = SayPromo(game)
            sayPromo.generateToken(object : SayPromoTokenCallback {
                override fun onSuccess(token: String) = println("SayPromo token: $token")
                override fun onError(message: String) = println("SayPromo token error: $message")
            })
            val ad = loadSayPromoAd(sayPromo.createAd("interstitial"))
            println("SayPromo load: " + if (ad is SayPromoAdLoadError) "${ad.javaClass.simpleName} ${ad.message}" else "loaded")
            val calls = SayPromoShowCalls()
            (ad as SayPromoAd).show(game, calls)
            val intent = shadowOf(game).nextStartedActivity
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AdActivity>, intent).setup().get()
            // The player taps the ad page's close button.
            (shadowOf(screen.webPlayerView).getJavascriptInterface("SayPromo") as JsBridge).close()
            println("SayPromo show: ${intent.component!!.shortClassName} ${calls.calls}")
        }
    }
}
