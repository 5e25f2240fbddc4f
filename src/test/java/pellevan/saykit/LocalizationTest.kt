/*
 * Asks the bridge for localized messages and for runtime info after the game starts, and checks
 * that a language override reaches the server. getLocalization returns JSON holding the text and
 * isDefault, which is true when the text comes from English because the current language has none.
 * The override to German changes both later messages and the language in the runtime info.
 */
package pellevan.saykit

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.awaitEvent
import pellevan.example.startGame
import pellevan.example.uploadEvents
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class LocalizationTest {
    /**
     * Pads the given values with null up to the bridge's five parameters.
     */
    private fun localization(key: String, vararg values: String?) =
        SayKitBridge.getLocalization(key, values.getOrNull(0), values.getOrNull(1), values.getOrNull(2), values.getOrNull(3), values.getOrNull(4))

    @Test
    fun theGameGetsMessagesInItsLanguageAndTheRuntimeInfo() {
        StandInServer().use { server ->
            server.start()
            startGame("{}")

            assertEquals("""{"isDefault":false,"text":"Welcome, Ann!"}""", localization("welcome", "Ann"))
            SayKitBridge.overrideLanguage(SayKitLanguage.German.unityCode)
            assertEquals("""{"isDefault":false,"text":"Willkommen, Ann!"}""", localization("welcome", "Ann"))
            // No German text: the English one, marked as the default.
            assertEquals("""{"isDefault":true,"text":"Level 4 done in 31 s"}""", localization("level_done", "4", "31"))
            // An unknown key comes back as its own text, not marked as default.
            assertEquals("""{"isDefault":false,"text":"no_such_key"}""", localization("no_such_key"))

            val info = JsonParser.parseString(SayKitBridge.getRuntimeInfo()).asJsonObject
            assertEquals("de", info["language"].asString)
            assertEquals("1.2", info["version"].asString)
            assertEquals("Android 15", info["deviceOs"].asString)
            for (field in listOf("idfa", "idfv", "deviceModel")) assertEquals(field, true, info[field].asString.isNotBlank())

            uploadEvents()
            // The override event is awaited only after uploadEvents; its param1 is 15.
            assertEquals(15, server.awaitEvent("override_language")["param1"].asInt)

            // Entries that share a key are picked at random.
            val tips = (1..40).map { localization("tip") }.toSet()
            // With 40 draws both tip entries appear; the set keeps each distinct JSON string once.
            assertEquals(2, tips.size)
            // Values fill {1}..{5} in order, so a value may bring a later placeholder; a null value
            // leaves its placeholder.
            assertEquals("""{"isDefault":true,"text":"Level {2}x done in {2} s"}""", localization("level_done", "{2}x", null))
            // The {2} brought in by the first value is filled when the second value, 7, replaces
            // its placeholder, so both read 7.
            assertEquals("""{"isDefault":true,"text":"Level 7 done in 7 s"}""", localization("level_done", "{2}", "7"))
        }
    }
}
