package pellevan.saykit.common

import kotlin.time.Duration
import pellevan.saykit.ServiceLocator

/**
 * When SayKit first started in this app, as the time since the epoch; zero until then.
 */
internal class FirstLaunchTime {
    private val storage: Storage by ServiceLocator.storage

    val value: Duration get() = storage.firstStartTime
}
