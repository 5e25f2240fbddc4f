package pellevan.saykit

import com.applovin.impl.AdLoads
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.saykit.domain.AdsManager
import pellevan.standin.StandInServer

/** Interstitial and rewarded ads shown by the game through the bridge, at the served config's places. */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    @Test
    fun adsShowByPlaceAndGroupRulesAndCallTheGamesCallbacks() {
        StandInServer().use { server ->
            server.start()
            val callbacks = AdCallbacks()
            startGame("{}")
            runMainLooperUntil { AdsManager.hasInterstitial && AdsManager.hasRewarded() }
            // Even a group with no start window skips requests in the second of the ads' start.
            waitRunning(1_500)

            // The game shows its own popup before the menu group's interstitials; revive is off.
            assertTrue(SayKitBridge.isInterstitialWithCustomPopup("menu"))
            assertFalse(SayKitBridge.isInterstitialWithCustomPopup("pause"))
            assertFalse(SayKitBridge.isRewardedPlacementAvailable("revive"))
            assertTrue(SayKitBridge.isRewardedPlacementAvailable("bonus"))

            // The pause group skips the first 600 s after the start.
            assertFalse(SayKitBridge.showInterstitial("pause", callbacks))
            assertEquals("pause", server.awaitEvent("ads_skip_start")["extra"].asString)

            assertTrue(SayKitBridge.showInterstitial("menu", callbacks))
            assertTrue(callbacks.await("interstitialDisplayed").contains("\"max_adunit\":\"standin-interstitial\""))
            assertTrue(callbacks.await("interstitialRevenuePaid").contains("\"ID\":\"standin-interstitial\""))
            // The game goes to the background while the interstitial is on screen.
            SayKitBridge.onApplicationPause(true)
            assertEquals(1, server.awaitEvent("activity")["param1"].asInt)
            assertTrue(MaxInterstitialAd.closeShownAd())
            callbacks.await("interstitialClosed")
            callbacks.await("adShown Interstitial AppLovin")
            assertEquals("menu", server.awaitEvent("interstitial_imp")["extra2"].asString)
            // The menu group allows one impression per 300 s.
            waitRunning(2_000)
            runMainLooperUntil { AdsManager.hasInterstitial }
            assertFalse(SayKitBridge.showInterstitial("menu", callbacks))
            assertEquals("menu", server.awaitEvent("ads_skip_period")["extra"].asString)

            assertTrue(SayKitBridge.showRewarded("bonus", callbacks))
            assertTrue(callbacks.await("rewardedDisplayed").contains("\"max_adunit\":\"standin-rewarded\""))
            callbacks.await("rewardedRevenuePaid")
            // From now on no rewarded ad fills.
            AdLoads.noFillAdUnitIds += "standin-rewarded"
            assertTrue(MaxRewardedAd.closeShownAd(true))
            assertEquals("rewardedClosed true", callbacks.await("rewardedClosed"))
            assertEquals("bonus", server.awaitEvent("rewarded_imp")["extra2"].asString)

            // No rewarded ad, but an interstitial: it shows in the rewarded's place, and rewards.
            waitRunning(2_000)
            runMainLooperUntil { AdsManager.hasInterstitial }
            assertFalse(AdsManager.hasRewarded())
            assertTrue(SayKitBridge.showRewarded("bonus", callbacks))
            callbacks.await("interstitialDisplayed", 2)
            assertTrue(MaxInterstitialAd.closeShownAd())
            assertEquals("rewardedClosed true", callbacks.await("rewardedClosed", 2))
            server.awaitEvent("sk_interstitial_reward")
            assertEquals("bonus", server.awaitEvent("interstitial_imp", 2)["extra2"].asString)
        }
    }
}
