/*
 * Wraps the Facebook app events logger, making sure the Facebook SDK is initialized before the
 * logger exists. Each event gets a version parameter, and the Dictionary overloads convert to a
 * Bundle and delegate to the Bundle overloads.
 */
package pellevan.saykit.platform

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import pellevan.saykit.util.Dictionary

internal fun AppEventsLoggerWrapper(dependencies: AppEventsLoggerWrapper.Dependencies): AppEventsLoggerWrapper = object :
    AppEventsLoggerWrapper,
    AppEventsLoggerWrapper.Dependencies by dependencies {

    // Built when the wrapper is constructed, so creating this wrapper also initializes the
    // Facebook SDK.
    private val appEventsLogger: AppEventsLogger = createAppEventsLogger()

    override fun flush() {
        appEventsLogger.flush()
    }

    override fun logEvent(name: String, valueToSum: Double, params: Bundle?) {
        val params = (params ?: Bundle())
        // A Bundle passed in is changed in place: its version key is set or overwritten. A null
        // Bundle is replaced with a fresh one.
        params.putString("version", "a2")

        appEventsLogger.logEvent(name, valueToSum, params)
    }

    override fun logEvent(name: String, valueToSum: Double, dictionary: Dictionary?) {
        logEvent(name, valueToSum, dictionary?.toBundle())
    }

    override fun logEvent(name: String, params: Bundle?) {
        val params = (params ?: Bundle())
        params.putString("version", "a2")

        appEventsLogger.logEvent(name, params)
    }

    override fun logEvent(name: String, dictionary: Dictionary?) {
        logEvent(name, dictionary?.toBundle())
    }

    private fun createAppEventsLogger(): AppEventsLogger {
        // The SDK is initialized first so that newLogger runs against an initialized SDK.
        facebookSdkWrapper.initialize()

        return AppEventsLogger.newLogger(context)
    }
}
