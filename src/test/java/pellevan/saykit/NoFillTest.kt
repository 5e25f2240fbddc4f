package pellevan.saykit

import com.applovin.impl.AdLoads
import com.applovin.impl.StandInLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.example.uploadEvents
import pellevan.standin.StandInServer
import pellevan.standin.StandInTls

/** No ad network fills the full-screen ad units, and the game keeps the banner off. */
@RunWith(RobolectricTestRunner::class)
class NoFillTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun trustStandInServer() {
            StandInTls.installTrustStore()
        }
    }

    @Test
    fun withoutFillOffersSayUnavailableAndTheGamesFlagKeepsTheBannerOff() {
        AdLoads.noFillAdUnitIds += listOf("standin-interstitial", "standin-rewarded")
        StandInServer().use { server ->
            server.start()
            val activity = startGame("""{"disableBanner":true}""").get()
            server.awaitEvents("interstitial_error")
            server.awaitEvents("rewarded_error")

            SKManager.TrackInterstitialOffer("level_end", "next")
            SKManager.TrackRewardedOffer("bonus", null)
            val offer = server.awaitEvents("interstitial_offer")
            assertEquals(listOf(0, 0), listOf(offer["param1"].asInt, offer["param2"].asInt))
            val rewarded = server.awaitEvents("rewarded_offer")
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
            ServiceLocator.rateAppManager.value.showCustom(5)
            SKManager.ShowBanner(true)
            waitRunning(1_000)
            uploadEvents()
            server.awaitEvents("show_banner")
            assertTrue(server.named("banner_imp").isEmpty())
            assertFalse(activity.bannerShown())

            // Fill returns: the next fetch loads.
            AdLoads.noFillAdUnitIds.clear()
            server.awaitEvents("interstitial_loaded")
        }
    }
}
