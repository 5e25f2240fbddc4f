/*
 * Checks the push-token flow around the notification permission and the store review, and, in a
 * second class, a game's own rate dialog. The first test registers the token callback before
 * startGame with customNotificationRequest, so the permission is asked only when the game calls
 * requestNotification. A denial gives an empty token, and a grant made later lets the next request
 * deliver a real one. showRateApp launches the review once, and storage.json keeps it as shown,
 * after which both rate calls return false.
 */
package pellevan.saykit

import android.Manifest
import android.content.pm.PackageManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.next
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class NotificationAndRateAppTest {
    @Test
    fun theGameGetsItsPushTokenOnceAllowedAndTheReviewIsAskedOnce() {
        StandInServer().use { server ->
            server.start()
            // A blocking queue lets the test wait for a token from whatever thread the callback
            // runs on.
            val tokens = LinkedBlockingQueue<String>()
            SayKitBridge.setNotificationTokenReceivedCallback(object : SayKitNotificationTokenReceivedCallback {
                override fun onNotificationTokenReceived(token: String) {
                    tokens += token
                }
            })
            val game = startGame("""{"customNotificationRequest":true}""").get()

            // SDK 33 and later ask the player; this one says no.
            SayKitBridge.requestNotification()
            // The request goes through the activity, so the test waits until Robolectric has
            // recorded it.
            runMainLooperUntil { shadowOf(game).lastRequestedPermission != null }
            val request = shadowOf(game).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // The denial is fed back into the activity by hand, with the same request code.
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            // A denied request still calls back, with an empty token; poll would give null after
            // 10 s and fail the check.
            assertEquals("", tokens.poll(10, TimeUnit.SECONDS))
            val denied = server.awaitEvent("notification_token")
            assertEquals("Denied" to 1, denied["extra"].asString to denied["param1"].asInt)

            // Allowed in the settings later: the next request loads the token.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            SayKitBridge.requestNotification()
            val token = tokens.next()
            assertTrue(token.isNotEmpty())
            // The predicate skips the earlier Denied event.
            val authorized = server.awaitEvent("notification_token") { it["extra"].asString == "Authorized" }
            // param1 is 0 here, and extra2 carries the token the game received.
            assertEquals(0 to token, authorized["param1"].asInt to authorized["extra2"].asString)

            // The review: asked once, kept as shown, and not asked again.
            assertTrue(SayKitBridge.showRateApp())
            runMainLooperUntil { ReviewManagerFactory.launchedReviewFlows.isNotEmpty() }
            // single() also fails if the review flow was launched more than once.
            assertEquals(game, ReviewManagerFactory.launchedReviewFlows.single().activity)
            server.awaitEvent("rate_app")
            assertFalse(SayKitBridge.showRateApp())
            assertFalse(SayKitBridge.showCustomRateApp(4))
            val storage = File(RuntimeEnvironment.getApplication().filesDir, "SayKit/storage.json")
            // Waiting on the flag in storage.json shows that the shown state is written to the
            // file.
            runMainLooperUntil { "\"rateAppPopupWasShowed\":true" in storage.readText() }
            assertEquals(1, ReviewManagerFactory.launchedReviewFlows.size)
        }
    }
}

/** A game with a rate dialog of its own. */
@RunWith(RobolectricTestRunner::class)
class CustomRateAppTest {
    @Test
    fun theGamesOwnRateIsTrackedAndNoReviewIsAsked() {
        StandInServer().use { server ->
            server.start()
            startGame("{}")
            // A custom rating of 4 is tracked with the rating and custom, and it also makes
            // showRateApp return false, so no review flow starts.
            assertTrue(SayKitBridge.showCustomRateApp(4))
            val rate = server.awaitEvent("rate_app")
            assertEquals(4 to "custom", rate["param1"].asInt to rate["extra"].asString)
            assertFalse(SayKitBridge.showRateApp())
            assertTrue(ReviewManagerFactory.launchedReviewFlows.isEmpty())
        }
    }
}
