/*
 * Shows a loaded SayPromo interstitial and drives its ad screen by hand. The show helper loads an
 * ad in a fresh GameActivity, calls show, and builds the activity the game was asked to start. The
 * first test checks that the portrait screen loads the cached page through the asset host, serves
 * it from the cache, tracks the impression, and passes the page's bridge calls to tracking, the
 * game callbacks and the store. The second test runs in landscape and checks that a web error, or
 * destroying the screen, ends the show in an error.
 */
package pellevan.saypromo

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import pellevan.example.GameActivity
import pellevan.example.SayPromoShowCalls
import pellevan.example.loadSayPromoAd
import pellevan.saypromo.activity.SayPromoAdActivityLandscape
import pellevan.saypromo.activity.SayPromoAdActivityPortrait
import pellevan.saypromo.ad.AdActivity
import pellevan.saypromo.ad.JsBridge
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SayPromoShowTest {
    /** Each test is an app process of its own, with its own SayPromo. */
    @Before
    fun newProcess() {
        // Robolectric reuses the JVM between tests, so without this reset a static instance would
        // carry over into the next test.
        SayPromoHolder.instance = null
    }

    /** The game loads an interstitial and shows it: the screen that show() starts, created. */
    private fun show(calls: SayPromoShowCalls): ActivityController<out AdActivity> {
        // setup drives the game activity to resumed before the ad is loaded.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val ad = loadSayPromoAd(SayPromo(game).createAd("interstitial")) as SayPromoAd
        ad.show(game, calls)
        // Robolectric records the started intent instead of launching it, so the test builds the
        // named screen class itself with the same intent.
        val intent = shadowOf(game).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AdActivity>, intent).setup()
    }

    /**
     * A short name for the screen's web player view.
     */
    private val AdActivity.web: WebView get() = webPlayerView

    @Test
    fun theScreenServesTheCachedAdAndReportsWhatThePageDoes() {
        StandInServer().use { server ->
            server.start()
            val calls = SayPromoShowCalls()
            val screen = show(calls).get()
            assertTrue(screen is SayPromoAdActivityPortrait)

            // The page that the screen asked the WebView to load.
            val url = shadowOf(screen.web).lastLoadedUrl
            // The page must sit in a folder of 16 lowercase letters or digits under the virtual
            // asset host path.
            assertTrue(url, url.matches(Regex("https://appassets.androidplatform.net/saypromo/[a-z0-9]{16}/index.html")))
            // A minimal main-frame GET, so the client's interception can be called directly,
            // because Robolectric's WebView does not fetch pages.
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // The web client must answer the page from the cache; !! fails the test if it returns
            // null.
            val page = shadowOf(screen.web).webViewClient.shouldInterceptRequest(screen.web, request)!!
            assertEquals(File("stubs/server/saypromo/interstitial/index.html").readText(), page.data.reader().readText())
            assertTrue(server.sayPromo.awaitTracked("impression").queryParameter("client_time")!!.isNotEmpty())

            // The page's JavaScript object, registered under the name SayPromo.
            val bridge = shadowOf(screen.web).getJavascriptInterface("SayPromo") as JsBridge
            // A click with origin cta; the step from its JSON becomes a query parameter of the
            // click URL.
            bridge.click("cta", """{"step":"2"}""")
            bridge.event("video_end", "30", "player", "{}")
            // An action of type click with a package name opens that package's store page.
            bridge.action("click", "pellevan.example2", null)
            // close ends the show and finishes the screen.
            bridge.close()

            val click = server.sayPromo.awaitTracked("click")
            assertEquals(listOf("cta", "2"), listOf(click.queryParameter("origin"), click.queryParameter("step")))
            val event = server.sayPromo.awaitTracked("event")
            assertEquals(listOf("video_end", "30", "player"), listOf("event", "extra", "origin").map { event.queryParameter(it) })
            server.sayPromo.awaitTracked("close")
            // The game callbacks see display, click and hide, in that order; event and action add
            // no calls.
            assertEquals(listOf("displayed interstitial", "click interstitial", "hidden interstitial"), calls.calls)
            val store = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "market://details?id=pellevan.example2", store.action to store.dataString)
            assertTrue(screen.isFinishing)
        }
    }

    /**
     * The land qualifier makes the show pick the landscape screen.
     */
    @Test
    @Config(qualifiers = "land")
    fun aWebErrorOrLeavingTheScreenEndsTheShowInItsError() {
        StandInServer().use { server ->
            server.start()
            val calls = SayPromoShowCalls()
            val screen = show(calls).get()
            assertTrue(screen is SayPromoAdActivityLandscape)
            // A name-resolution error with code -2; the show must end with an error that names the
            // code.
            shadowOf(screen.web).webViewClient.onReceivedError(screen.web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://x.example/")
            assertTrue(calls.calls.last(), calls.calls.last().contains("Web: onReceivedError: code=-2"))
            assertTrue(screen.isFinishing)
            assertTrue(server.sayPromo.awaitTracked("error").queryParameter("extra")!!.contains("Web: onReceivedError"))

            // A second show, with its own recorder of calls.
            val leftCalls = SayPromoShowCalls()
            // Destroying the screen right after it is created, before any close, ends the show in
            // an error.
            show(leftCalls).destroy()
            assertEquals(listOf("displayed interstitial", "error AdActivity was destroyed"), leftCalls.calls)
        }
    }
}
