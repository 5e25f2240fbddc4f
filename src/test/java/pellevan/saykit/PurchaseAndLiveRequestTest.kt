package pellevan.saykit

import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.google.gson.JsonParser
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.next
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PurchaseAndLiveRequestTest {
    @Test
    fun aPurchaseIsConfirmedOnlyWhenTheServerAcceptsItAndALiveRequestGetsItsAnswer() {
        StandInServer().use { server ->
            server.start()
            // Set in the served runtime config before startGame, so the start already reads it.
            server.configure("runtime", "fb_purchase_iap_revenue" to 1)
            startGame("{}")
            // The queue hands each callback result to next() in the order the results arrive,
            // whichever thread delivers them.
            val results = LinkedBlockingQueue<Boolean>()
            val purchase = object : SayKitInAppProductCallback {
                override fun onInAppProduct(success: Boolean) {
                    results += success
                }
            }
            // The same request is sent twice; its transaction id GPA.1 is what Adjust must later
            // report as the order id.
            val request = """{"price":0.99,"currency":"EUR","transaction_id":"GPA.1"}"""

            // First check: the server has not been told to accept, so the callback gets false and
            // neither tracker records a purchase.
            SayKitBridge.checkPurchase(request, purchase)
            assertEquals(false, results.next())
            assertTrue(Adjust.trackedEvents.isEmpty())
            assertTrue(AppEventsLogger.loggedEvents.none { it.name == "fb_mobile_purchase" })

            // Marks only the next purchase check on the server as accepted.
            server.acceptNextPurchase()
            SayKitBridge.checkPurchase(request, purchase)
            assertEquals(true, results.next())
            // single() also proves that exactly one Adjust event was tracked across both checks,
            // since the first one added none.
            val adjust = Adjust.trackedEvents.single()
            assertEquals(listOf("standin-iap", "GPA.1", "EUR"), listOf(adjust.eventToken, adjust.orderId, adjust.currency))
            assertEquals(0.99, adjust.revenue, 0.001)
            val facebook = AppEventsLogger.loggedEvents.single { it.name == "fb_mobile_purchase" }
            assertEquals(0.99, facebook.valueToSum, 0.001)
            assertEquals("EUR", facebook.params?.getString("fb_currency"))
            // The iap call to the server can land after the callback, so the main looper runs
            // until a recorded call carries kind=iap.
            runMainLooperUntil { server.calls.any { it.request.requestUrl?.queryParameter("kind") == "iap" } }

            val answers = LinkedBlockingQueue<String>()
            SayKitBridge.requestLiveServer("leaderboard", """{"score":5}""", object : SayKitRequestLiveServerCallback {
                override fun onRequestLiveServer(response: String) {
                    answers += response
                }
            })
            // The one response string is parsed as a JSON object; it must repeat the request name
            // and its body.
            val answer = JsonParser.parseString(answers.next()).asJsonObject
            assertEquals("leaderboard", answer["name"].asString)
            assertEquals(5, answer["request"].asJsonObject["score"].asInt)
        }
    }
}
