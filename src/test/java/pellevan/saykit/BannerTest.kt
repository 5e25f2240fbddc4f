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
import pellevan.example.startAppProcess
import pellevan.example.startGame
import pellevan.standin.StandInServer

/** The banner, premium, offers and currency tracking, with the served config (MAX on, a banner unit). */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    @Test
    fun bannerShowsAfterTheDelayAndRateAppFollowsHideAndPremiumAndOffersTellAvailability() {
        StandInServer().use { server ->
            server.start()
            startAppProcess()
            assertEquals(-1, SKManager.getBackgroundBannerSize())
            val callbacks = AdCallbacks()
            val activity = startGame("{}").get()
            // A 50 dp banner and no padding, at 160 dpi.
            assertEquals(50, SKManager.getBackgroundBannerSize())

            // Past the 10 s banner delay, no banner while the rate-app popup was never shown, even asked for.
            waitRunning(11_000)
            SKManager.ShowBanner(true)
            waitRunning(500)
            assertFalse(activity.bannerShown())
            // The player rates in the game's own popup.
            assertTrue(SayKitBridge.showCustomRateApp(5))
            runMainLooperUntil { activity.bannerShown() }
            assertEquals("web", server.awaitEvent("banner_imp")["extra2"].asString)
            assertTrue(callbacks.await("bannerDisplayed").contains("\"max_adunit\":\"standin-banner\""))
            assertTrue(callbacks.await("bannerRevenuePaid").contains("\"ID\":\"standin-banner\""))
            assertTrue(callbacks.await("adShown Banner AppLovin").isNotEmpty())

            SKManager.HideBanner(true)
            runMainLooperUntil { !activity.bannerShown() }
            server.awaitEvent("hide_banner")
            SKManager.ShowBanner(true)
            runMainLooperUntil { activity.bannerShown() }

            SKManager.EnablePremium()
            runMainLooperUntil { !activity.bannerShown() }
            server.awaitEvent("premium_enabled")
            SKManager.ShowBanner(true)
            waitRunning(500)
            assertFalse(activity.bannerShown())
            SKManager.DisablePremium()
            runMainLooperUntil { activity.bannerShown() }
            server.awaitEvent("premium_disabled")

            // A banner load with no fill while the banner is on screen is tracked; the next display
            // tells for how long there was none.
            AdLoads.noFillAdUnitIds += "standin-banner"
            StandInLog.clear()
            SKManager.ShowBanner(true)
            assertEquals("web", server.awaitEvent("banner_no_fill")["extra"].asString)
            // The failed load's view lets its listeners go.
            runMainLooperUntil { "MaxAdView[standin-banner].setListener false" in StandInLog.events() }
            AdLoads.noFillAdUnitIds.clear()
            waitRunning(2_000)
            val displays = server.named("banner_imp").size
            SKManager.ShowBanner(true)
            assertTrue(server.awaitEvent("banner_imp", displays + 1)["param4"].asInt >= 1)

            // Offers with both ads loaded: available, loaded (and no interstitial in place of the rewarded).
            SKManager.TrackInterstitialOffer("level_end", "next")
            SKManager.TrackInterstitialOffer("shop", null)
            SKManager.TrackRewardedOffer("bonus", "coins")
            val offer = server.awaitEvent("interstitial_offer")
            assertEquals(listOf(1, 1, "level_end", "next"), listOf(offer["param1"].asInt, offer["param2"].asInt, offer["extra"].asString, offer["extra2"].asString))
            // The shop place is off: not available, though an ad is loaded.
            val shop = server.awaitEvent("interstitial_offer", 2)
            assertEquals(listOf(0, 1, "shop", ""), listOf(shop["param1"].asInt, shop["param2"].asInt, shop["extra"].asString, shop["extra2"].asString))
            val rewarded = server.awaitEvent("rewarded_offer")
            assertEquals(listOf(1, 1, 0, "bonus"), listOf(rewarded["param1"].asInt, rewarded["param2"].asInt, rewarded["param3"].asInt, rewarded["extra"].asString))

            SKManager.TrackSoftIncome(10, 100, "shop", "daily")
            SKManager.TrackClick("menu", "play")
            val income = server.awaitEvent("soft_income")
            assertEquals(listOf(10, 100, "shop", "daily"), listOf(income["param1"].asInt, income["param2"].asInt, income["extra"].asString, income["extra2"].asString))
            assertEquals(110, income["scurrency"].asInt)
            assertEquals("menu:play", server.awaitEvent("click")["extra"].asString)
        }
    }
}
