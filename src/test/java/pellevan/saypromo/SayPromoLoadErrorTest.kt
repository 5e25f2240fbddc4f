package pellevan.saypromo

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.example.loadSayPromoAd
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SayPromoLoadErrorTest {
    /** A filled bid as a game's bidding hands it in, with this template and resources. */
    private fun bid(templateUrl: String, resourcesSize: Long = 0): String {
        // The base of every tracking URL; each one becomes base/track/ plus its name in lower
        // case.
        val ad = "https://api.adserver.example/ad"
        // Each entry ends with a comma so the template fields can follow directly; for example
        // "Load" gives a trackLoadUrl ending in /track/load.
        val urls = listOf("Load", "Impression", "Click", "Close", "Error", "Event").joinToString("") { """"track${it}Url":"$ad/track/${it.lowercase()}",""" }
        val json = """{"status":"filled","debug":true,$urls"templateId":"t","templateUrl":"$templateUrl",""" +
            """"resources":{"type":"zip","url":"$ad/resources/interstitial","size":$resourcesSize}}"""
        // NO_WRAP keeps the bid on a single line.
        return Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
    }

    @Test
    fun eachFailedLoadEndsInItsErrorWithItsDebugEvents() {
        val sayPromo = SayPromo(RuntimeEnvironment.getApplication())
        StandInServer().use { server ->
            server.start()
            // The debug flag follows the last bid parsed: this one asks for debug events.
            assertTrue(loadSayPromoAd(sayPromo.createAd("interstitial")) is SayPromoAd)

            // A rewarded request gets no fill from the server and ends in NoFill.
            assertTrue(loadSayPromoAd(sayPromo.createAd("rewarded")) is SayPromoAdLoadError.NoFill)
            server.sayPromo.awaitDebugEvent("request_not_filled")
            server.sayPromo.awaitDebugEvent("request_error_no_fill")

            // The server has no template at this URL, so the download fails and the load ends in a
            // Server error.
            val badTemplate = loadSayPromoAd(sayPromo.createAd("interstitial", bid("https://api.adserver.example/ad/template/none")))
            assertTrue(badTemplate.toString(), badTemplate is SayPromoAdLoadError.Server)
            server.sayPromo.awaitDebugEvent("request_decode_bid")
            server.sayPromo.awaitDebugEvent("download_template_failed")
            server.sayPromo.awaitDebugEvent("request_error_server")
            // The error's text goes to the bid's error URL.
            assertEquals((badTemplate as SayPromoAdLoadError).message, server.sayPromo.awaitTracked("error").queryParameter("extra"))

            // A resources size of Long.MAX_VALUE can never fit the free space, so the load ends in
            // NoSpace.
            val tooBig = bid("https://api.adserver.example/ad/template/interstitial", resourcesSize = Long.MAX_VALUE)
            assertTrue(loadSayPromoAd(sayPromo.createAd("interstitial", tooBig)) is SayPromoAdLoadError.NoSpace)
            // The base64 of the plain word filled decodes to text that is not JSON, so parsing the
            // bid fails.
            val notJson = Base64.encodeToString("filled".toByteArray(), Base64.NO_WRAP)
            assertTrue(loadSayPromoAd(sayPromo.createAd("interstitial", notJson)) is SayPromoAdLoadError.Parse)
        }
        // use has closed the server by now, so nothing answers and the load ends in NoInternet.
        assertTrue(loadSayPromoAd(sayPromo.createAd("interstitial")) is SayPromoAdLoadError.NoInternet)
    }
}
