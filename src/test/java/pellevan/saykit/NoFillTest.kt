package pellevan.saykit

import com.applovin.impl.AdLoads
import com.applovin.impl.StandInLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.named
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.standin.StandInServer

/** No ad network fills the full-screen ad units (so none is shown), and the game keeps the banner off. */
@RunWith(RobolectricTestRunner::class)
class NoFillTest {
    @Test
    fun withoutFillOffersSayUnavailableAndTheGamesFlagKeepsTheBannerOff() {
        AdLoads.noFillAdUnitIds += listOf("standin-interstitial", "standin-rewarded")
        StandInServer().use { server ->
            server.start()
            val activity = startGame("""{"disableBanner":true}""").get()
            SKManager.TrackLevelStarted("main", 1, 0, null, 1, null)
            val levelStartedAt = System.currentTimeMillis()
            server.awaitEvent("interstitial_error")
            server.awaitEvent("rewarded_error")
            // Each failed load with no fill (MAX's 204) is tracked.
            assertEquals("204", server.awaitEvent("interstitial_no_fill")["extra2"].asString)
            assertEquals("204", server.awaitEvent("rewarded_no_fill")["extra2"].asString)

            SKManager.TrackInterstitialOffer("level_end", "next")
            SKManager.TrackRewardedOffer("bonus", null)
            val offer = server.awaitEvent("interstitial_offer")
            assertEquals(listOf(0, 0), listOf(offer["param1"].asInt, offer["param2"].asInt))
            val rewarded = server.awaitEvent("rewarded_offer")
            assertEquals(listOf(0, 0, 0), listOf(rewarded["param1"].asInt, rewarded["param2"].asInt, rewarded["param3"].asInt))

            // Each failed load backs the fetch off, up to 10 s: the gaps between the loads grow.
            val loads = mutableListOf<Long>()
            runMainLooperUntil(60_000) {
                val count = StandInLog.events().count { it == "MaxInterstitialAd[standin-interstitial].loadAd" }
                while (loads.size < count) loads += System.currentTimeMillis()
                loads.size >= 4
            }
            val gaps = loads.zipWithNext { a, b -> b - a }
            assertTrue(gaps.toString(), gaps.first() < 4_000 && gaps.last() >= 5_000)

            // Past the banner delay and the rate-app gate, the game's disableBanner keeps the banner off.
            SayKitBridge.showCustomRateApp(5)
            SKManager.ShowBanner(true)
            waitRunning(1_000)
            server.awaitEvent("show_banner")
            assertTrue(server.named("banner_imp").isEmpty())
            assertFalse(activity.bannerShown())

            // A level starts 20 s (the least interval) after the last one, with no ad shown in between.
            waitRunning(levelStartedAt + 20_500 - System.currentTimeMillis())
            SKManager.TrackLevelStarted("main", 2, 0, null, 1, null)
            val lost = server.awaitEvent("interstitial_lost")
            assertEquals(listOf(20, "level"), listOf(lost["param2"].asInt, lost["extra"].asString))

            // Fill returns: the next fetch loads.
            AdLoads.noFillAdUnitIds.clear()
            server.awaitEvent("interstitial_loaded")
        }
    }
}
