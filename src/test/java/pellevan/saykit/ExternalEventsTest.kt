package pellevan.saykit

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.bridge.unity.manager.JsonManager
import pellevan.example.awaitEvent
import pellevan.example.runMainLooperUntil
import pellevan.example.startAppProcess
import pellevan.example.startGame
import pellevan.example.uploadEvents
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ExternalEventsTest {
    @Test
    fun theGamesEventsLogsAndExceptionsReachFirebaseFacebookAndCrashlytics() {
        StandInServer().use { server ->
            server.start()
            startAppProcess()
            val initializer by ServiceLocator.initializer
            // Waiting for AppStartInitialized without starting the game leaves the app up but
            // Facebook not yet pinged, which is the state the next call needs.
            runMainLooperUntil { initializer.state == SayKitInitState.AppStartInitialized }
            // Facebook is pinged at game start: an event before it is dropped and reported.
            SayKitBridge.logFacebookEvent("too_early", 0f, null)
            startGame("{}")

            // The params JSON becomes the event's Bundle: level is read back as an Int and mode as
            // a String, and 2.5f is compared as the Double 2.5.
            SayKitBridge.logFacebookEvent("level_win", 2.5f, """{"level":3,"mode":"hard"}""")
            SayKitBridge.logFirebaseEvent("shop_open", 0f, """{"tab":"coins"}""")
            SKManager.LogCrashlytics("entered shop")
            SKManager.SetCrashlyticsParam("shop", "coins")
            SKManager.SetFirebaseUserProperty("tier", "gold")
            // Each frame of the JSON becomes a stack frame: one with file and line prints as
            // Player.Jump(Player.cs:12), and one without them as Game.Update(Unknown Source), the
            // way StackTraceElement.toString shows a missing file.
            SayKitBridge.logCrashlyticsException(
                "NullReferenceException: player",
                """[{"class":"Player","method":"Jump","file":"Player.cs","line":12},{"class":"Game","method":"Update"}]""",
            )

            val facebook = AppEventsLogger.loggedEvents.last()
            assertEquals("level_win" to 2.5, facebook.name to facebook.valueToSum)
            assertEquals(3, facebook.params.getInt("level"))
            assertEquals("hard", facebook.params.getString("mode"))
            // The first Facebook event is the activation at game start, so nothing logged before
            // it may appear in the list.
            assertEquals("fb_mobile_activate_app", AppEventsLogger.loggedEvents.first().name)
            assertEquals(false, AppEventsLogger.loggedEvents.any { it.name == "too_early" })
            // The predicate picks the last shop_open even if other Firebase events were logged
            // after it.
            val firebase = FirebaseAnalytics.loggedEvents.last { it.name == "shop_open" }
            assertEquals("coins", firebase.params.getString("tab"))
            assertEquals("entered shop", FirebaseCrashlytics.logs.last())
            assertEquals("coins", FirebaseCrashlytics.customKeys["shop"])
            assertEquals("gold", FirebaseAnalytics.userProperties["tier"])
            val exception = FirebaseCrashlytics.exceptions.last()
            assertEquals("NullReferenceException: player", exception.message)
            assertEquals(
                listOf("Player.Jump(Player.cs:12)", "Game.Update(Unknown Source)"),
                exception.stackTrace.map { it.toString() },
            )

            // The em_error's extra names both the failing call and the dropped event.
            uploadEvents()
            assertEquals("Facebook is not initialized. trackFacebookEvent:too_early", server.awaitEvent("em_error")["extra"].asString)
        }
    }

    @Test
    fun paramsJsonKeepsScalarsAndNestedObjectsAndDropsArraysAndNulls() {
        // Booleans, ints, doubles, strings and nested objects are kept; 10000000000 is above
        // Int.MAX_VALUE (2147483647), so it is read back with getLong.
        val bundle = JsonManager.deserializeBundle(
            """{"b":true,"i":7,"l":10000000000,"d":1.5,"s":"x","o":{"n":2},"a":[1],"z":null}""",
        )!!
        assertEquals(true, bundle.getBoolean("b"))
        assertEquals(7, bundle.getInt("i"))
        assertEquals(10000000000L, bundle.getLong("l"))
        assertEquals(1.5, bundle.getDouble("d"), 0.0)
        assertEquals("x", bundle.getString("s"))
        assertEquals(2, bundle.getBundle("o")!!.getInt("n"))
        // The array a and the null z leave no key at all.
        assertEquals(setOf("b", "i", "l", "d", "s", "o"), bundle.keySet())
        // Truncated JSON gives null rather than throwing.
        assertNull(JsonManager.deserializeBundle("""{"level":"""))
    }
}
