package pellevan.example

import android.view.View
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager
import pellevan.standin.StandInServer
import pellevan.standin.StandInTls

/**
 * The Unity host's part, run by Robolectric: the app starts (and with it the SayKit provider of the
 * manifest), the game's activity is created, the game hands SayKit its config through the bridge,
 * and what comes back is printed: SayKit's init states, the events that reach the stand-in
 * events server, and the catalogue's page and offer tracking.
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

            // The game shows the catalogue at a placement (Android opens the screen that SayKit
            // starts), the player closes it, and the game tracks an offer.
            SayKitBridge.showSayCatalogue("main_menu", null, object : SayKitSayCatalogShownCallback {
                override fun onSayCatalogShown(placement: String) = println("catalogue shown at $placement")
            })
            val catalogue = awaitStartedActivity(CatalogueManager::class.java)
            println("catalogue page: ${catalogue.awaitPage()}")
            catalogue.findViewById<View>(R.id.sg_close_button)!!.performClick()
            SayKitBridge.trackSayCatalogueOffer("main_menu")
            runMainLooperUntil { server.catalogueTracks.isNotEmpty() }
            println("catalogue tracking got: ${server.catalogueTracks.single()}")
        }
    }
}
