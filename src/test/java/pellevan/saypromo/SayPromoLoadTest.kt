package pellevan.saypromo

import android.util.Base64
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.example.loadSayPromoAd
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SayPromoLoadTest {
    @Test
    fun tokenCarriesTheAppAndDeviceAndLoadsFillTheCacheAndReuseTheTemplate() {
        StandInServer().use { server ->
            server.start()
            val app = RuntimeEnvironment.getApplication()
            val sayPromo = SayPromo(app)

            // Both callbacks write to one queue, so the poll below gets either the token or the
            // error text.
            val tokens = LinkedBlockingQueue<String>()
            sayPromo.generateToken(object : SayPromoTokenCallback {
                override fun onSuccess(token: String) { tokens.add(token) }
                override fun onError(message: String) { tokens.add("error $message") }
            })
            // Waits up to 10 s; the token is base64 of a JSON object, and an error text would fail
            // to decode as one.
            val token = JsonParser.parseString(String(Base64.decode(tokens.poll(10, TimeUnit.SECONDS), 0))).asJsonObject
            assertEquals("pellevan.example", token["bundle"].asString)
            for (field in listOf("idfa", "idfv", "client_time", "os", "sdk_version", "version", "device_name", "device_os", "locale", "height", "width")) {
                assertTrue(field, token.has(field))
            }
            assertTrue(token["device_info"].asJsonObject.has("screen"))

            val ad = loadSayPromoAd(sayPromo.createAd("interstitial"))
            assertTrue(ad.toString(), ad is SayPromoAd)
            // The stub files that the server serves, relative to the test's working directory.
            val creative = File("stubs/server/saypromo/interstitial")
            // single() requires exactly one ad folder in the cache after one load.
            val cached = File(app.cacheDir, "SayPromo").listFiles()!!.single()
            assertEquals(File(creative, "index.html").readText(), File(cached, "index.html").readText())
            assertEquals(File(creative, "resources/style.css").readText(), File(cached, "resources/style.css").readText())
            assertTrue(server.sayPromo.awaitTracked("load").queryParameter("client_time")!!.isNotEmpty())
            server.sayPromo.awaitDebugEvent("request_end_success")

            // The second ad of the same template copies it from the template cache.
            assertTrue(loadSayPromoAd(sayPromo.createAd("interstitial")) is SayPromoAd)
            server.sayPromo.awaitDebugEvent("cached_template_copy_finished")
            // A count of 1 shows that the second load did not download the template again.
            assertEquals(1, server.sayPromo.debugEvents.count { it == "download_template_started" })
        }
    }
}
