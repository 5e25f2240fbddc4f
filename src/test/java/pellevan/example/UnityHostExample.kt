package pellevan.example

import android.Manifest
import android.view.View
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.SKManager
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitNotificationTokenReceivedCallback
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.domain.PlatformManager
import pellevan.saypromo.SayPromo
import pellevan.saypromo.SayPromoAd
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoTokenCallback
import pellevan.saypromo.ad.AdActivity
import pellevan.saypromo.ad.JsBridge
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager
import pellevan.standin.StandInServer

/**
 * The Unity host's part, run by Robolectric: the app starts (and with it the SayKit provider of the
 * manifest), the game's activity is created, the game hands SayKit its config through the bridge,
 * and what comes back is printed: SayKit's init states, what each of the game's calls gets back,
 * the game's full-screen ads (an interstitial and a rewarded ad, closed as a player would), the
 * events that reach the stand-in events server, and the catalogue's page and offer tracking.
 *
 * mvn -q -B initialize && mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() {
        StandInServer().use { server ->
            server.start()
            startAppProcess()
            val initStates = InitStates()
            SayKitBridge.setInitStateChangedCallback(initStates)
            val configUpdates = LinkedBlockingQueue<String>()
            SayKitBridge.setRemoteConfigUpdatedCallback(object : SayKitRemoteConfigUpdatedCallback {
                override fun onRemoteConfigUpdated() = println("SayKit remote config updated").also { configUpdates.add("updated") }
            })
            // The player allowed notifications on an earlier run, so SayKit's request at game start
            // loads the push token at once.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            SayKitBridge.setNotificationTokenReceivedCallback(object : SayKitNotificationTokenReceivedCallback {
                override fun onNotificationTokenReceived(token: String) = println("push token: '$token'")
            })
            Robolectric.buildActivity(GameActivity::class.java).setup()

            // The ad callbacks print what they hear; the closed callbacks say which show ended.
            val closed = LinkedBlockingQueue<String>()
            val ads = object : SayKitAdShownCallback, SayKitInterstitialClosedCallback, SayKitRewardedClosedCallback {
                override fun onAdShown(type: String, time: String, network: String, creativeId: String) =
                    println("SayKit ad shown: $type from $network")
                override fun onInterstitialClosed() { closed.add("interstitial closed") }
                override fun onRewardedClosed(rewarded: Boolean) { closed.add("rewarded closed, rewarded=$rewarded") }
            }
            SayKitBridge.setAdShownCallback(ads)

            SayKitBridge.init("""{"disableBanner":true,"overrideAnalyticSegment":2}""", """{"unity":"6000.0.30f1"}""")
            do {
                val state = initStates.next()
                println("SayKit init state: $state")
            } while (state != SayKitInitState.Done)
            println("remote config: timestamp ${SKManager.GetRequestConfigTimestamp()}, " +
                "subscription expires ${SKManager.GetSubscriptionExpirationTimestamp()}, " +
                "game settings ${SKManager.remoteConfig.gameSettingsJson}")

            println("privacy policy: ${PlatformManager.GetPrivacyPolicyLink()}")
            println("rate app asked: ${SayKitBridge.showRateApp()}, again: ${SayKitBridge.showRateApp()}")

            // Game messages of the remote config in the game's language, and the runtime info.
            SayKitBridge.overrideLanguage(15) // Unity's SystemLanguage.German
            println("localization: ${SayKitBridge.getLocalization("welcome", "Ann", null, null, null, null)}")
            println("runtime info: ${SayKitBridge.getRuntimeInfo()}")

            // Firebase and Facebook events with their params as JSON, as a Unity game sends them.
            SayKitBridge.logFirebaseEvent("example_event", 0f, """{"from":"example"}""")
            SayKitBridge.logFacebookEvent("example_event", 1.5f, """{"from":"example"}""")
            println("Firebase got: ${FirebaseAnalytics.loggedEvents.map { it.name }}")
            println("Facebook got: ${AppEventsLogger.loggedEvents.map { it.name }}")

            // A purchase check (the stand-in server refuses every purchase) and a live request.
            val answers = LinkedBlockingQueue<String>()
            SayKitBridge.checkPurchase("""{"price":0.99,"currency":"EUR","transaction_id":"GPA.1"}""", object : SayKitInAppProductCallback {
                override fun onInAppProduct(success: Boolean) = answers.put("purchase confirmed: $success")
            })
            SayKitBridge.requestLiveServer("leaderboard", """{"score":5}""", object : SayKitRequestLiveServerCallback {
                override fun onRequestLiveServer(response: String) = answers.put("live server answered: $response")
            })
            repeat(2) { runMainLooperUntil { answers.peek() != null }; println(answers.take()) }
            // The player's save comes from the game's version 0.9: SayKit's server migrates the config,
            // which reloads it.
            configUpdates.clear()
            SayKitBridge.requestConfigMigration("0.9")
            println("config migration from 0.9: remote config ${configUpdates.next()}, timestamp ${SKManager.GetRequestConfigTimestamp()}")
            // At a level's end the game asks for an interstitial, each frame until one shows (ads load
            // after the start); the player closes it. Then a rewarded ad, watched to its end.
            runMainLooperUntil { SayKitBridge.showInterstitial("level_end", ads) }
            runMainLooperUntil { MaxInterstitialAd.closeShownAd() }
            runMainLooperUntil { closed.isNotEmpty() }
            println("SayKit: ${closed.take()}")
            runMainLooperUntil { SayKitBridge.showRewarded("bonus", ads) }
            runMainLooperUntil { MaxRewardedAd.closeShownAd(true) }
            runMainLooperUntil { closed.isNotEmpty() }
            println("SayKit: ${closed.take()}")
            // The game asks before an interstitial whether to show its own popup first, and whether a
            // rewarded place is on.
            for (place in listOf("menu", "level_end")) println("custom popup before an interstitial at $place: ${SayKitBridge.isInterstitialWithCustomPopup(place)}")
            for (place in listOf("bonus", "revive")) println("rewarded available at $place: ${SayKitBridge.isRewardedPlacementAvailable(place)}")

            // SayKit uploads its events every 5 seconds.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
            server.awaitEvent("saykit_loaded")
            server.events.forEach { println("events server got: ${it.line}") }

            // The game shows the catalogue at a placement (Android opens the screen that SayKit
            // starts), the player closes it, and the game tracks an offer.
            SayKitBridge.showSayCatalogue("main_menu", null, object : SayKitSayCatalogShownCallback {
                override fun onSayCatalogShown(placement: String) = println("catalogue shown at $placement")
            })
            val catalogue = awaitStartedActivity(CatalogueManager::class.java)
            println("catalogue page: ${catalogue.awaitPage()}")
            catalogue.findViewById<View>(R.id.sg_close_button)!!.performClick()
            SayKitBridge.trackSayCatalogueOffer("main_menu")
            runMainLooperUntil { server.calls.any { it.path == "/api/v1/track" } }
            println("catalogue tracking got: ${server.calls.single { it.path == "/api/v1/track" }.let { "https://${it.host}${it.request.path}" }}")
        }
    }

    /** The game's use of SayPromo: a bid token, then an interstitial loaded and shown. */
    @Test
    fun sayPromo() {
        StandInServer().use { server ->
            server.start()
            val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
            val sayPromo = SayPromo(game)
            sayPromo.generateToken(object : SayPromoTokenCallback {
                override fun onSuccess(token: String) = println("SayPromo token: $token")
                override fun onError(message: String) = println("SayPromo token error: $message")
            })
            val ad = loadSayPromoAd(sayPromo.createAd("interstitial"))
            println("SayPromo load: " + if (ad is SayPromoAdLoadError) "${ad.javaClass.simpleName} ${ad.message}" else "loaded")
            val calls = SayPromoShowCalls()
            (ad as SayPromoAd).show(game, calls)
            val intent = shadowOf(game).nextStartedActivity
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AdActivity>, intent).setup().get()
            // The player taps the ad page's close button.
            (shadowOf(screen.webPlayerView).getJavascriptInterface("SayPromo") as JsBridge).close()
            println("SayPromo show: ${intent.component!!.shortClassName} ${calls.calls}")
        }
    }
}
