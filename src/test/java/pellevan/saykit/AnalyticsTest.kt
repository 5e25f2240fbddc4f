package pellevan.saykit

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.example.awaitEvent
import pellevan.example.startGame
import pellevan.example.uploadEvents
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun gameTrackCallReachesTheEventsServerWithItsValues() {
        StandInServer().use { server ->
            server.start()
            startGame("{}")

            // The arguments land as asserted below: "main" in tag, 5 in level, 120 in param2,
            // "easy" in extra and 2 in param3, while the null arrives as an empty extra2.
            SKManager.TrackLevelStarted("main", 5, 120, "easy", 2, null)
            uploadEvents()

            val event = server.awaitEvent("level_started")
            assertEquals("main", event["tag"].asString)
            assertEquals(120, event["param2"].asInt)
            assertEquals(2, event["param3"].asInt)
            assertEquals("easy", event["extra"].asString)
            assertEquals("", event["extra2"].asString)
            // The level is stored before the event is built, so the event carries it.
            assertEquals(5, event["level"].asInt)
        }
    }
}
