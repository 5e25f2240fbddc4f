package pellevan.saykit.common

import pellevan.saykit.platform.PowerHandler

/**
 * Sends the power save mode and the thermal state as they change.
 */
internal interface PowerTracker {
    /** The last thermal state's name. */
    var thermalState: String

    fun init()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val powerHandler: PowerHandler
    }
}
