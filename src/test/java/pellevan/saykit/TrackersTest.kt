package pellevan.saykit

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.applovin.sdk.AppLovinSdk
import java.util.Locale
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pellevan.example.awaitEvent
import pellevan.saykit.domain.PlatformManager
import pellevan.saykit.domain.SayKitDebug
import pellevan.saypromo.SayPromo
import pellevan.example.startGame
import pellevan.standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class TrackersTest {
    /**
     * A delegated property, so each read goes through the locator to the playing time manager of
     * the started game.
     */
    private val playingTime by ServiceLocator.playingTimeManager

    @Test
    fun theTrackersReportFromTheStartOfAnUpdatedAppLaunchedFromAPush() {
        StandInServer().use { server ->
            server.start()
            // Enabled in the served settings before the start, so the start reads it; the anr
            // event at the end depends on this.
            server.configure("settings", "anr_service_enabled" to 1)
            // An earlier run of version 1.1 (code 6, segment 0), from the Play Store, that ended in an ANR.
            val app = RuntimeEnvironment.getApplication()
            // The stored versions 1.1.6 and 1.1.0 differ from the current 1.2.7; the app_update
            // and version_update events below report them.
            app.getSharedPreferences("pellevan.example.v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("SAYKIT_APP_VERSION", "1.1.6").putString("SAYKIT_UPDATE_APP_VERSION", "1.1.0").commit()
            // The earlier session id and time; sk_app_exit is reported under that earlier session,
            // not the new one.
            app.getSharedPreferences("pellevan.example_preferences", Context.MODE_PRIVATE).edit()
                .putString("SAYKIT_LAST_SESSION", "earlier").putString("SAYKIT_LAST_TIME", "2026-12-15 10:00:00").commit()
            shadowOf(app.getSystemService(ActivityManager::class.java)).apply {
                // A recorded exit for this package with reason ANR; the exit event's extra must
                // contain that reason code.
                addApplicationExitInfo(app.packageName, 42, ApplicationExitInfo.REASON_ANR, 0)
                // 4 shl 30 is 4 GiB total and 1 shl 30 is 1 GiB free; the memory events report
                // them in MiB, as 4096 and 1024.
                setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 })
            }
            shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
            // Collects what the process's default handler receives, so the test can show the crash
            // tracker passes exceptions on.
            val processHandlerGot = ArrayList<Throwable>()
            // Set before the game starts; the crash check later expects the exception to arrive
            // both here and at the server.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> processHandlerGot += e }

            // A push intent with a message id; its extra comes back in the notification_start
            // event.
            val push = Intent().putExtra("google.message_id", "m1").putExtra("extra", "daily_bonus")
            val game = startGame("{}", push)

            assertEquals("daily_bonus", server.awaitEvent("notification_start")["extra"].asString)
            // app_update pairs the stored version with the current one, 1.2 plus version code 7.
            assertEquals("1.1.6" to "1.2.7", server.awaitEvent("app_update").let { it["extra"].asString to it["extra2"].asString })
            assertEquals("1.1.0", server.awaitEvent("version_update")["extra"].asString)
            assertEquals("com.android.vending", server.awaitEvent("play_store")["extra"].asString)
            val exit = server.awaitEvent("sk_app_exit")
            assertEquals("earlier", exit["session"].asString)
            assertTrue(exit["extra"].asString, "\"reason\":${ApplicationExitInfo.REASON_ANR}" in exit["extra"].asString)
            assertEquals(4096, server.awaitEvent("total_memory")["param1"].asInt)
            assertEquals(1024, server.awaitEvent("free_memory")["param1"].asInt)
            // One event for each ad network's SDK, with the version that the SDK says.
            val networks = listOf("adjust", "applovin", "admob", "amazon", "bidmachine", "bytedance", "chartboost", "facebook",
                "fyber", "inmobi", "ironsource", "mintegral", "ogury", "saypromo", "smaato", "unity", "vungle")
            // awaitEvent is called once per network, so a network without its sdk_ event fails the
            // test.
            val versions = networks.associateWith { server.awaitEvent("sdk_$it")["extra"].asString }
            assertTrue(versions.toString(), versions.values.none { it.isBlank() })
            assertEquals(SayPromo.Version.name, versions["saypromo"])
            assertEquals(AppLovinSdk.VERSION, versions["applovin"])
            server.awaitEvent("device_info")
            server.awaitEvent("firebase_client_id")
            server.awaitEvent("saykit_loaded")
            server.awaitEvent("app_loaded")
            assertEquals("save_mode_disabled", server.awaitEvent("sk_save_mode")["extra"].asString)
            // Changing the thermal status after the start must produce an sk_thermal_state event
            // that names the new level.
            shadowOf(app.getSystemService(PowerManager::class.java)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE)
            assertEquals("moderate", server.awaitEvent("sk_thermal_state")["extra"].asString)

            // Playing time grows while the game is resumed, and not while it is paused.
            waitRunning(2_100)
            // After about 2.1 s resumed, at least one whole second must have been counted.
            assertTrue(playingTime.value.inWholeSeconds >= 1)
            game.pause()
            // The paused value is taken 300 ms after the pause, and must then stay the same
            // through 2.1 s more.
            waitRunning(300)
            val paused = playingTime.value
            waitRunning(2_100)
            assertEquals(paused, playingTime.value)
            game.resume()
            waitRunning(2_100)
            assertTrue(playingTime.value > paused)

            // An exception on a worker thread is tracked, then the process's own handler gets it.
            thread { throw IllegalStateException("worker failed") }.join()
            // join returns only after the thread has died, so the handler has already run when
            // this is checked.
            assertEquals("worker failed", processHandlerGot.single().message)
            // The crash extra is the exception's toString, with its class name and message.
            assertEquals("java.lang.IllegalStateException: worker failed", server.awaitEvent("crash")["extra"].asString)

            // A main thread blocked past anr_service_timeout (5 s) is tracked with the view on screen.
            val deadline = System.currentTimeMillis() + 20_000
            // Polls every 100 ms for up to 20 s before the final awaitEvent.
            while (server.events.none { "\"event\":\"anr\"" in it.line } && System.currentTimeMillis() < deadline) Thread.sleep(100)
            val anr = server.awaitEvent("anr")
            // The anr event must carry param1 0 and param2 1, and extra2 must name the game view.
            assertEquals(listOf(0, 1), listOf(anr["param1"].asInt, anr["param2"].asInt))
            assertEquals("game", anr["extra2"].asString)
        }
    }
}

/** A timeout outside 5–15 s is reported and the ANR tracker takes 10 s. */
@RunWith(RobolectricTestRunner::class)
class AnrTimeoutBoundsTest {
    @Test
    fun anAnrTimeoutOutOfBoundsIsReported() {
        StandInServer().use { server ->
            server.start()
            // 20 s lies outside the allowed 5 to 15 s range.
            server.configure("settings", "anr_service_enabled" to 1, "anr_service_timeout" to 20)
            startGame("{}")
            // Waits for the sk_warning whose extra names the tracker and the rejected timeout.
            server.awaitEvent("sk_warning") { it["extra"].asString == "[AnrTracker] timeout=20s" }
        }
    }
}

/** What the game reads from PlatformManager and SayKitDebug. */
@RunWith(RobolectricTestRunner::class)
class PrivacyLinkAndDebugLogTest {
    @Test
    fun thePrivacyLinkFollowsTheSystemLanguageAndDebugLogsFollowTheConfig() {
        StandInServer().use { server ->
            server.start()
            // debug=1 in the served runtime turns debug logging on at the start.
            server.configure("runtime", "debug" to 1)
            startGame("{}")

            assertEquals("https://company.example/privacy-policy", PlatformManager.GetPrivacyPolicyLink())
            // Changing the default locale changes the link returned by the next call, so the link
            // is worked out on each call.
            Locale.setDefault(Locale.CHINA)
            assertEquals("https://company.example/privacy-policy-cn", PlatformManager.GetPrivacyPolicyLink())

            SayKitDebug.Log("debug on")
            SayKitDebug.SetEnabled(false)
            SayKitDebug.Log("debug off")
            // Only logs whose tag starts with [SayKit] are counted.
            val logged = ShadowLog.getLogs().filter { it.tag.startsWith("[SayKit]") }.map { it.msg }
            assertTrue("debug on" in logged)
            assertTrue("debug off" !in logged)
        }
    }
}
