/*
 * Checks that SayKitBridge.init throws on config JSON that is truncated or not an object, and that
 * such a failure leaves the initializer at its app-start state.
 */
package pellevan.saykit

import com.google.gson.JsonParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.runMainLooperUntil
import pellevan.example.startAppProcess

@RunWith(RobolectricTestRunner::class)
class BridgeInitTest {
    private val initializer by ServiceLocator.initializer

    @Test
    fun malformedConfigJsonFailsTheGameStart() {
        startAppProcess()
        // The app-start step must finish first, so the state checked at the end is the one a
        // successful init would move on.
        runMainLooperUntil { initializer.state == SayKitInitState.AppStartInitialized }
        for (json in listOf("""{"disableBanner":true""", """["disableBanner"]""")) {
            val failure = runCatching { SayKitBridge.init(json, null) }.exceptionOrNull()
            assertNotEquals(json, null, failure)
            assertEquals(json, true, failure is JsonParseException || failure is IllegalStateException)
        }
        // Gives any work queued by a failed init half a second to change the state before it is
        // checked.
        Thread.sleep(500)
        assertEquals(SayKitInitState.AppStartInitialized, initializer.state)
    }
}
