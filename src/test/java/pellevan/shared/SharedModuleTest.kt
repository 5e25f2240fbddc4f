/*
 * Tests the shared module's small parts one at a time, each built with its Dependencies given as
 * anonymous objects. The parts are id generation, the device id from Android settings, advertising
 * id loading and retry, date text in UTC and local time, time differences, system info JSON,
 * Base64 round trips, and the coroutine scope helpers. The date and time tests share the fixed
 * clock, and one of them moves it forward. JUnit creates a new instance for each test, so each
 * test starts from the clock's stated value.
 */
package pellevan.shared

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonParser
import java.util.TimeZone
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.Base64Manager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.clear
import pellevan.shared.util.destroy
import pellevan.shared.util.throwIfCancel

@RunWith(RobolectricTestRunner::class)
class SharedModuleTest {
    /**
     * The application that Robolectric provides for the test.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** 2026-12-16 17:02:38 UTC. */
    private val clock = object : CurrentDuration {
        // Milliseconds since the epoch; a var, so a test can move the clock.
        override var value: Duration = 1_797_440_558_000.milliseconds
    }

    @Test
    fun sessionIdsAreRandomLowercaseLettersAndDigits() {
        val generator = IdGenerator()
        // Asks for 16 characters; the result must be exactly that long.
        val first = generator.generate(16)
        assertTrue(first, first.matches(Regex("[a-z0-9]{16}")))
        // Two calls must give different ids.
        assertNotEquals(first, generator.generate(16))
    }

    @Test
    fun deviceIdIsTheAndroidId() {
        // Written to Robolectric's settings store, where the manager must read it back unchanged.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val settingsProperty = SettingsProperty(object : SettingsProperty.Dependencies {
            override val context = this@SharedModuleTest.context
        })
        val manager = DeviceIdManager(object : DeviceIdManager.Dependencies {
            override val settingsProperty = settingsProperty
        })
        assertEquals("9774d56d682e549c", manager.value)
    }

    @Test
    fun advertisingIdIsLoadedOnceAndLoadedAgainAfterAFailure() = runBlocking {
        // The first load throws and the second returns an id; each getId removes the answer it
        // uses.
        val answers = mutableListOf<() -> String?>({ error("Play services unavailable") }, { "38400000-8cf0-11bd-b23e-10b96e40000d" })
        val manager = AdvertisingIdManager(object : AdvertisingIdManager.Dependencies {
            override val advertisingClient = object : AdvertisingClient {
                override fun getId(): String? = answers.removeAt(0)()
            }
        })
        // A failed load returns an empty string and leaves value null, so the next call loads
        // again.
        assertEquals("", manager.getOrLoad())
        assertNull(manager.value)
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", manager.getOrLoad())
        // No answer is left: a third load would throw.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", manager.getOrLoad())
        // A successful load is kept in value.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", manager.value)
    }

    @Test
    fun dateTimeTextIsUtcAndLocalWithItsOffset() {
        val savedZone = TimeZone.getDefault()
        // Kolkata is +05:30, so 17:02:38 UTC shows as 22:32:38 local.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val currentDateTime = CurrentDateTime(object : CurrentDateTime.Dependencies {
                override val currentDuration = clock
                override val dateTimeFormatter = DateTimeFormatter()
            })
            assertEquals("2026-12-16 17:02:38", currentDateTime.value)
            assertEquals("2026-12-16T22:32:38+05:30", currentDateTime.valueWithTimezone)
        } finally {
            // Restored so that other tests see the original zone.
            TimeZone.setDefault(savedZone)
        }
    }

    @Test
    fun timeDifferMeasuresFromTheStart() {
        val differ = TimeDiffer(object : TimeDiffer.Dependencies {
            override val currentDuration = clock
        })
        val start = clock.value
        // Moves the clock 150 s, so getDiff, which measures from start to now, gives exactly 150
        // s.
        clock.value += 150.seconds
        assertEquals(150.seconds, differ.getDiff(start))
    }

    /**
     * 400 by 800 dp at xhdpi, a factor of 2, gives 800 by 1600 px and dpi 320.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    fun systemInfoJsonHoldsMemoryAndScreen() {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            // 1 GiB free and 4 GiB total, in bytes, which must appear unchanged under ram.
            availMem = 1_073_741_824
            totalMem = 4_294_967_296
        })
        val systemInfo = SystemInfo(object : SystemInfo.Dependencies {
            override val context = this@SharedModuleTest.context
        })
        val jsonManager = JsonManager(object : JsonManager.Dependencies {
            override val systemInfo = systemInfo
        })
        // Compared as parsed JSON, so key order and spacing do not matter.
        assertEquals(
            JsonParser.parseString("""{"ram":{"free":1073741824,"total":4294967296},"screen":{"width":800,"height":1600,"dpi":320}}"""),
            JsonParser.parseString(jsonManager.serializeSystemInfoToString()),
        )
    }

    @Test
    fun base64DecodesWhatItEncodesAndTextBrokenIntoLines() {
        val manager = Base64Manager()
        val token = manager.encode("""{"idfa":"38400000-8cf0-11bd-b23e-10b96e40000d","sdk_version":2026032504}""")
        // The encoded token must be one line.
        assertFalse(token.contains('\n'))
        // Decoding must also accept the same text broken by newlines every 20 characters.
        assertEquals("""{"idfa":"38400000-8cf0-11bd-b23e-10b96e40000d","sdk_version":2026032504}""", manager.decode(token.chunked(20).joinToString("\n")))
    }

    @Test
    fun clearedScopeRunsNewWorkAndDestroyedScopeEndsIt() = runBlocking {
        val scope = DefaultCoroutineScope()
        val first = scope.launch { awaitCancellation() }
        // clear cancels the running jobs but leaves the scope usable, as the async below shows.
        scope.clear()
        first.join()
        assertTrue(first.isCancelled)
        assertEquals(2, scope.async { 1 + 1 }.await())

        // UNDISPATCHED runs the body into awaitCancellation at once, before destroy is called.
        val second = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                awaitCancellation()
            } catch (e: Throwable) {
                // The catch would swallow the cancellation, but throwIfCancel rethrows it, so the
                // job still ends cancelled.
                e.throwIfCancel()
            }
        }
        // destroy cancels the scope itself, unlike clear.
        destroy(scope)
        second.join()
        assertTrue(second.isCancelled)
        // A launch on the destroyed scope is cancelled straight away, without running its body.
        val late = scope.launch { checkIsActive() }
        assertTrue(late.isCancelled)
    }

    @Test(expected = CancellationException::class)
    fun throwIfCancelRethrowsOnlyCancellation() {
        // An ordinary exception returns without throwing; only the CancellationException on the
        // next line makes the expected throw.
        IllegalStateException("parse").throwIfCancel()
        CancellationException("cancelled").throwIfCancel()
    }
}
