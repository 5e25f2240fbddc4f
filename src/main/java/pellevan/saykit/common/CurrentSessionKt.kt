/*
 * Returns the current session id and generates a new one through idGenerator after a long enough
 * gap between calls. Each new id is also set as a Crashlytics key and saved to lastDataStorage.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal fun CurrentSession(dependencies: CurrentSession.Dependencies): CurrentSession = object: CurrentSession, CurrentSession.Dependencies by dependencies {
    private var lastTime = Duration.ZERO
    private var lastSession = ""

    @Synchronized
    override fun getValue(): String {
        val currentTime = currentDuration.value
        val delta = currentTime - lastTime

        lastTime = currentTime

        // The gap is measured from the previous call, not from the session's start. Calls at 60 s
        // and 200 s (a delta of 140 s) renew the session, while calls every minute keep one
        // session indefinitely.
        if (delta > 2.toDuration(DurationUnit.MINUTES)) {
            lastSession = createNewSession()
            return lastSession
        }

        return lastSession
    }

    private fun createNewSession(): String {
        val session = idGenerator.generate(16)
        firebaseCrashlyticsWrapper.setCustomKey("session", session)
        lastDataStorage.saveNewSession(session)
        return session
    }
}
