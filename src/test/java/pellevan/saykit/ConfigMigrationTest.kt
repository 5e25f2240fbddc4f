package pellevan.saykit

import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.runMainLooperUntil
import pellevan.example.startGame
import pellevan.standin.StandInServer

/** A config migration that the game asks for: in a class of its own, for a process of its own (SayKit's events). */
@RunWith(RobolectricTestRunner::class)
class ConfigMigrationTest {
    @Test
    fun aMigrationReloadsTheConfigOnlyWhenTheServerSaysSo() {
        StandInServer().use { server ->
            server.start()
            val updates = AtomicInteger()
            SayKitBridge.setRemoteConfigUpdatedCallback(object : SayKitRemoteConfigUpdatedCallback {
                override fun onRemoteConfigUpdated() {
                    updates.incrementAndGet()
                }
            })
            startGame("{}")
            server.configure("runtime", "timestamp" to 1765900000)

            // A source other than the app's version 1.2: the server asks for a reload.
            SayKitBridge.requestConfigMigration("0.9")
            runMainLooperUntil { updates.get() == 2 }
            assertEquals("0.9", server.awaitEvent("config_migration")["extra"].asString)
            assertEquals(1765900000, SKManager.GetRequestConfigTimestamp())

            // Already on 1.2: nothing to migrate, nothing reloads.
            SayKitBridge.requestConfigMigration("1.2")
            assertEquals("1.2", server.awaitEvent("config_migration", 2)["extra"].asString)
            runMainLooperUntil { server.calls.count { it.path == "/live/migrate" } == 2 }
            waitRunning(1_000)
            assertEquals(2, updates.get())
            assertEquals(2, server.calls.count { it.path == "/live/config" })
        }
    }
}
