package pellevan.saykit

import android.view.View
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.awaitPage
import pellevan.example.awaitStartedActivity
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.example.uploadEvents
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager
import pellevan.standin.StandInServer
import pellevan.standin.StandInTls

/**
 * A view lookup that fails the test with a NullPointerException if the id is not in the screen.
 */
private fun CatalogueManager.view(id: Int): View = findViewById(id)!!

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    @Test
    fun catalogueShownByPlacementShowsThePageClosesAndTracksAnOffer() {
        StandInServer().use { server ->
            server.start()
            startGame("{}")
            // Collects the placements the shown callback reports; it is read below with a 5 s
            // limit.
            val shown = LinkedBlockingQueue<String>()

            SayKitBridge.showSayCatalogue("main_menu", null, object : SayKitSayCatalogShownCallback {
                override fun onSayCatalogShown(placement: String) { shown.add(placement) }
            })
            val screen = awaitStartedActivity(CatalogueManager::class.java)
            val page = screen.awaitPage()
            // The init URL of the factory, with the placement: the stand-in page names both.
            assertTrue(page, page.startsWith("https://catalogue.cdn.example/?_="))
            assertTrue(page, "disable_say_catalogue_cache=1" in page && "Catalogue of example-key</h1><p>main_menu" in page)
            assertEquals("main_menu", shown.poll(5, TimeUnit.SECONDS))
            // Once the page has loaded, neither the progress view nor the error view is left
            // visible.
            assertEquals(View.GONE, screen.view(R.id.sg_progress).visibility)
            assertEquals(View.GONE, screen.view(R.id.sg_error_container).visibility)
            screen.view(R.id.sg_close_button).performClick()
            assertTrue(screen.isFinishing)
            // The show event is only awaited after an upload, since events reach the server in
            // uploads.
            uploadEvents()
            assertEquals("main_menu", server.awaitEvent("sk_catalogue_show")["extra"].asString)

            SayKitBridge.trackSayCatalogueOffer("catalogue")
            runMainLooperUntil { server.calls.any { it.path == "/api/v1/track" } }
            // single fails the test unless exactly one track call was made; its request URL
            // carries the query parameters checked below.
            val offer = server.calls.single { it.path == "/api/v1/track" }.request.requestUrl!!
            assertEquals("offer" to "catalogue", offer.queryParameter("event") to offer.queryParameter("source_type"))
            assertEquals("example-key", offer.queryParameter("appkey"))
        }
    }
}

/** SayKit lives as long as its process, so each test of a started game has a class of its own. */
@RunWith(RobolectricTestRunner::class)
class CatalogueErrorTest {
    @Test
    fun withTheServerDownTheErrorViewShowsAndReloadLoadsThePage() {
        // SayKit's clients are built before the server starts, so the stand-in root is trusted first.
        StandInTls.installTrustStore()
        // No server is running yet, so the page load fails and the error view comes up.
        startGame("{}")
        SayKitBridge.showSayCatalogue("shop", "{}", null)
        val screen = awaitStartedActivity(CatalogueManager::class.java)
        runMainLooperUntil { screen.view(R.id.sg_error_container).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.view(R.id.sg_progress).visibility)
        assertTrue(screen.view(R.id.sg_reload_button).isShown)

        StandInServer().use { server ->
            server.start()
            screen.view(R.id.sg_reload_button).performClick()
            val page = screen.awaitPage()
            assertTrue(page, "placement=shop&params=%7B%7D" in page && "<p>shop</p>" in page)
            assertEquals(View.GONE, screen.view(R.id.sg_error_container).visibility)
        }
    }
}
