/*
 * Fills in defaults for analytics calls and forwards them to EventsQueue: a missing session comes
 * from currentSession, a missing time from currentDateTime, and the arguments are reordered to the
 * queue's signature. trackDelayed only schedules a plain track on coroutineScopeLogic, so it
 * returns before the event is built.
 */
package pellevan.saykit.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.shared.common.CurrentDateTime

internal interface EventsTracker {
    /**
     * Only the event name is required; omitted numbers default to 0 and omitted strings to null,
     * which EventsQueue later sends as empty strings.
     */
    fun track(
        event: String,
        isImmediately: Boolean = false,
        isPriority: Boolean = false,
        session: String? = null,
        time: String? = null,
        param1: Int = 0,
        param2: Int = 0,
        param3: Int = 0,
        param4: Int = 0,
        extra: String? = null,
        extra2: String? = null,
        tag: String? = null,
    )

    fun trackDelayed(
        event: String,
        extra: String?,
        extra2: String?,
    )

    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val currentDateTime: CurrentDateTime
        val currentSession: CurrentSession
        val eventsQueue: EventsQueue
    }
}

internal fun EventsTracker(dependencies: EventsTracker.Dependencies): EventsTracker =
    object : EventsTracker, EventsTracker.Dependencies by dependencies {

        override fun track(
            event: String,
            isImmediately: Boolean,
            isPriority: Boolean,
            session: String?,
            time: String?,
            param1: Int,
            param2: Int,
            param3: Int,
            param4: Int,
            extra: String?,
            extra2: String?,
            tag: String?,
        ) {
            // Session and time defaults are resolved at call time, so a delayed event is stamped
            // when its coroutine runs, not when it was scheduled.
            eventsQueue.track(
                event,
                param1,
                param2,
                param3,
                param4,
                extra,
                extra2,
                tag,
                isImmediately,
                isPriority,
                session ?: currentSession.getValue(),
                time ?: currentDateTime.value
            )
        }

        override fun trackDelayed(
            event: String,
            extra: String?,
            extra2: String?,
        ) {
            // Only the event name and the two extras carry over; flags, session, time, params and
            // tag take their defaults.
            coroutineScopeLogic.launch {
                track(event, extra = extra, extra2 = extra2)
            }
        }
    }
