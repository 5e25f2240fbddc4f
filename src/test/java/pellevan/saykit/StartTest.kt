package pellevan.saykit

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.GameActivity
import pellevan.example.InitStates
import pellevan.example.startAppProcess
import pellevan.example.awaitEvent
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appAndGameStartReachDoneAndTheirEventsReachTheEventsServer() {
        StandInServer().use { server ->
            server.start()
            startAppProcess()
            val initStates = InitStates()
            // Set before the activity is built and init runs, so no state change is missed.
            SayKitBridge.setInitStateChangedCallback(initStates)
            Robolectric.buildActivity(GameActivity::class.java).setup()

            SayKitBridge.init("""{"overrideAnalyticSegment":3}""", null)
            // Collects states up to, but not including, Done; the last one collected must be
            // GameStartInitializing.
            val states = generateSequence { initStates.next() }.takeWhile { it != SayKitInitState.Done }.toList()
            assertTrue(states.toString(), states.last() == SayKitInitState.GameStartInitializing)

            // Robolectric's system clock does not move on its own, so the test moves it six
            // seconds ahead before waiting for events.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
            val loaded = server.awaitEvent("saykit_loaded")
            val installer = server.awaitEvent("play_store")
            assertTrue(server.events.all { it.appKey == "example-key" })
            // The game's segment override shows in the version: versionName 1.2, segment 3.
            assertEquals("1.2.3", loaded["version"].asString)
            // The first start of the app, and each event name numbered from 1.
            assertEquals(1, loaded["param2"].asInt)
            // Like every event name, play_store counts from 1, so its first event has sequence 1.
            assertEquals(1, installer["sequence"].asInt)
            for (field in listOf("session", "sequence", "time", "device_id", "device_name", "device_os", "idfa", "param1", "extra")) {
                assertTrue(field, loaded.has(field))
            }
            // Both events belong to the same session.
            assertEquals(loaded["session"], installer["session"])
            assertEquals(2026121, loaded["saykit"].asInt)
        }
    }
}
