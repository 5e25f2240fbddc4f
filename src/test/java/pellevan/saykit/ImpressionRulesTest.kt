package pellevan.saykit

import com.applovin.impl.StandInAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.runMainLooperUntil
import pellevan.example.startAppProcess
import pellevan.example.startGame
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.unity.PlayerPrefs
import pellevan.standin.StandInServer

/**
 * An install first started 8 days ago, with ad revenue summed for Facebook in earlier sessions; the
 * config sums it over sessions of one start, and turns the banner off.
 */
@RunWith(RobolectricTestRunner::class)
class ImpressionRulesTest {
    @Test
    fun pastTheFirstWeekNothingIsLoggedRevenueIsSummedPerSessionsAndTheConfigKeepsTheBannerOff() {
        StandInAd.revenue = 0.02
        StandInServer().use { server ->
            server.configure("runtime", "fb_purchase_ads_revenue_session" to 1)
            server.configure("ads_settings", "banner_disabled" to 1)
            server.start()
            startAppProcess()
            val started = (System.currentTimeMillis() / 1000).toInt() - 8 * 86_400
            val impressions = File(RuntimeEnvironment.getApplication().filesDir, "SayKit/impressions.json")
            impressions.parentFile!!.mkdirs()
            impressions.writeText("""{"firstStartTimestamp":$started,"data":[{"type":"i","timestamp":${started + 60},"cpm":0.01}],"analyzedEvents":[]}""")
            PlayerPrefs.SetFloat("SAYKIT_FB_PURCHASE_CPM_SUM", 0.05f)
            // No banner delay and the rate-app popup rated: only the config keeps the banner off.
            val activity = startGame("""{"disableAutoBannerTimeouts":true}""").get()
            SayKitBridge.showCustomRateApp(5)
            SKManager.ShowBanner(true)

            // Each start is a session's end: the sum is a purchase, and starts again from 0.
            assertEquals("0.05", server.awaitEvent("fb_cpm_sum")["extra"].asString)
            assertEquals(listOf(0.05), AppEventsLogger.loggedEvents.filter { it.name == "fb_mobile_purchase" }.map { Math.round(it.valueToSum * 100) / 100.0 })

            runMainLooperUntil { AdsManager.hasInterstitial }
            waitRunning(1_500)
            assertTrue(SayKitBridge.showInterstitial("level_end", AdCallbacks()))
            runMainLooperUntil { MaxInterstitialAd.closeShownAd() }
            // The impression still earns, but is summed for a later session, and not logged after the first week.
            runMainLooperUntil { FirebaseAnalytics.loggedEvents.any { it.name == "ads_earnings" } }
            waitRunning(1_000)
            assertEquals(0.02f, PlayerPrefs.GetFloat("SAYKIT_FB_PURCHASE_CPM_SUM"))
            assertEquals(1, AppEventsLogger.loggedEvents.count { it.name == "fb_mobile_purchase" })
            assertEquals(1, Regex("\"type\"").findAll(impressions.readText()).count())
            assertFalse(activity.bannerShown())
        }
    }
}
