package pellevan.saykit.common

import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.shared.common.IdGenerator
import pellevan.shared.platform.CurrentDuration

/**
 * The analytics session: a new id after two minutes without an event.
 */
internal interface CurrentSession {
    fun getValue(): String

    interface Dependencies {
        val currentDuration: CurrentDuration
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val idGenerator: IdGenerator
        val lastDataStorage: LastDataStorage
    }
}
