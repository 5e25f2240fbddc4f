package pellevan.saykit

import com.applovin.impl.StandInAd
import com.applovin.impl.StandInLog
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.named
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.saykit.domain.AdsManager
import pellevan.standin.StandInServer

/** Ads that pay 0.006 USD each, with Amazon pre-bids and waterfall tracking on. */
@RunWith(RobolectricTestRunner::class)
class ImpressionsTest {
    private fun firebase(name: String) = FirebaseAnalytics.loggedEvents.filter { it.name == name }
    private fun facebook(name: String) = AppEventsLogger.loggedEvents.filter { it.name == name }

    @Test
    fun impressionsAreLoggedPingedOnceAndPaidAndBidsAndLevelsArePinged() {
        // Set before anything loads, so every impression here is worth 0.006, and two impressions
        // make 0.012.
        StandInAd.revenue = 0.006
        StandInServer().use { server ->
            server.configure(
                "ads_settings", "amazon_aps_enabled" to 1, "amazon_aps_app_id" to "standin-aps",
                "amazon_aps_banner_slot_id" to "aps-banner", "amazon_aps_inter_slot_id" to "aps-inter",
                "amazon_aps_rewarded_slot_id" to "aps-rewarded",
            )
            // Waterfalls of interstitials and rewarded ads.
            server.configure("runtime", "waterfall_check" to 4)
            server.start()
            val callbacks = AdCallbacks()
            startGame("{}")
            runMainLooperUntil { AdsManager.hasInterstitial && AdsManager.hasRewarded() }

            // Each load carries its slot's Amazon bid.
            for (ad in listOf("MaxInterstitialAd[standin-interstitial]", "MaxRewardedAd[standin-rewarded]", "MaxAdView[standin-banner]")) {
                // The three ads are checked in turn; each loop ends only once that ad's log holds
                // a local extra parameter with a DTBAdResponse.
                runMainLooperUntil { StandInLog.events().any { it.startsWith("$ad.setLocalExtraParameter amazon_ad_response=DTBAdResponse") } }
            }
            server.awaitEvent("aps_interstitial_loaded")
            assertEquals(1, server.awaitEvent("sk_interstitial_waterfall")["param2"].asInt)
            assertTrue(server.awaitEvent("sk_rewarded_waterfall")["extra"].asString.contains("\"name\":\"AppLovin\""))

            // Waits 1.5 s past the ads' start before the first show.
            waitRunning(1_500)
            assertTrue(SayKitBridge.showInterstitial("level_end", callbacks))
            callbacks.await("interstitialDisplayed")
            assertTrue(MaxInterstitialAd.closeShownAd())
            callbacks.await("adShown Interstitial AppLovin")
            server.awaitEvent("imp_d1_1")
            assertTrue(SayKitBridge.showRewarded("bonus", callbacks))
            callbacks.await("rewardedDisplayed")
            assertTrue(MaxRewardedAd.closeShownAd(true))
            callbacks.await("adShown Rewarded AppLovin")
            // A rewarded counts twice: 3 impressions; 0.012 USD is one whole cent.
            server.awaitEvent("imp_d1_3")
            server.awaitEvent("ltv_d1_1")
            // named gives every event of that name, so a size of 1 shows that imp_d1_1 is not sent
            // again when the count goes on to 3.
            assertEquals(1, server.named("imp_d1_1").size)
            for (ping in listOf("imp_d1_1", "imp_d1_3", "ltv_d1_1")) {
                // The ping name is the assertion message, so a failure tells which ping was
                // missing or repeated on which logger.
                assertEquals(ping, 1, firebase(ping).size)
                assertEquals(ping, 1, facebook(ping).size)
            }
            // The rewarded counts twice toward impressions but earns once: two earnings events of
            // 0.006.
            assertEquals(listOf(0.006f, 0.006f), firebase("ads_earnings").map { it.params.getFloat("value") })
            // With no session count, each impression is a purchase of its own.
            assertEquals(listOf(0.006, 0.006), facebook("fb_mobile_purchase").map { Math.round(it.valueToSum * 1000) / 1000.0 })
            val impressions = JsonParser.parseString(File(RuntimeEnvironment.getApplication().filesDir, "SayKit/impressions.json").readText()).asJsonObject
            // The file keeps one entry per shown ad, the interstitial i before the rewarded r.
            assertEquals(listOf("i", "r"), impressions["data"].asJsonArray.map { it.asJsonObject["type"].asString })
            // The analyzed events are kept in the order they were pinged.
            assertEquals(listOf("imp_d1_1", "imp_d1_3", "ltv_d1_1"), impressions["analyzedEvents"].asJsonArray.map { it.asString })

            // level_completed_2 fires once, level_completed_every_3 at each third level.
            for (level in listOf(2, 2, 3, 6)) SKManager.TrackLevelCompleted("main", level, 0, null, 1, null)
            // For levels 2, 2, 3 and 6, the repeated 2 adds no second level_completed_2, while 3
            // and 6 each give an every_3 event. Awaiting the second every_3 before counting makes
            // sure all four calls have been handled.
            server.awaitEvent("level_completed_every_3", 2)
            assertEquals(1, server.named("level_completed_2").size)
            assertEquals(1, firebase("level_completed_2").size)
            assertEquals(2, facebook("level_completed_every_3").size)
        }
    }
}
