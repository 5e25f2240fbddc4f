/*
 * Every command is first logged and tracked as an sk_command event, and only then dispatched on
 * its kind. meta_purchase sends a Facebook purchase. Every other kind needs a non-empty string,
 * which becomes the event name for Firebase or Facebook. A positive float is chosen over a
 * positive int as the value; with neither, a plain event is sent. Kinds that match no branch are
 * only logged.
 */
package pellevan.saykit.feature.live_updates

import pellevan.saykit.common.EventsTracker
import pellevan.saykit.platform.AppEventsLoggerWrapper
import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.Dictionary
import pellevan.saykit.util.asDouble
import pellevan.saykit.util.asStringWithDot

/**
 * Turns a live updates command into a Firebase or Facebook event.
 */
internal interface LiveUpdatesCommandSender {
    fun send(command: LiveUpdatesResponse.Command)

    interface Dependencies {
        val appEventsLoggerWrapper: AppEventsLoggerWrapper
        val eventsTracker: EventsTracker
        val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
        val logger: Logger
    }
}

private class LiveUpdatesCommandSenderImpl(
    dependencies: LiveUpdatesCommandSender.Dependencies
):
    LiveUpdatesCommandSender,
    LiveUpdatesCommandSender.Dependencies by dependencies
{
    override fun send(command: LiveUpdatesResponse.Command) {
        // Logging comes before any check, so empty-string and unknown commands still reach the log
        // and tracker.
        logCommand(command)

        // The string is ignored here; with float 0.99 and int 5 the purchase value is 0.99, and if
        // both are zero or below nothing is sent.
        if (command.kind == "meta_purchase") {
            if (command.float > 0f) {
                sendFacebookPurchase(command.float.asDouble)
            } else if (command.int > 0) {
                sendFacebookPurchase(command.int.asDouble)
            }
        } else {
            // every other kind needs an event name
            if (command.string.isEmpty()) {
                // The command was already logged, so returning here skips only the send.
                return
            }
            // No else branch, so any other kind stops after logging.
            when (command.kind) {
                "fire_event" -> {
                    // With float 0 and int 3, the int path sends value 3 as an int.
                    if (command.float > 0f) {
                        sendFirebase(command.string, command.float)
                    } else if (command.int > 0) {
                        sendFirebase(command.string, command.int)
                    } else {
                        sendFirebase(command.string)
                    }
                }
                "fire_event_usd" -> {
                    if (command.float > 0f) {
                        sendFirebaseWithCurrency(command.string, command.float)
                    } else if (command.int > 0) {
                        sendFirebaseWithCurrency(command.string, command.int)
                    } else {
                        // Without a positive value the usd kinds fall back to a plain event with
                        // no currency.
                        sendFirebase(command.string)
                    }
                }
                "meta_event" -> {
                    if (command.float > 0f) {
                        sendFacebook(command.string, command.float.asDouble)
                    } else if (command.int > 0) {
                        sendFacebook(command.string, command.int.asDouble)
                    } else {
                        sendFacebook(command.string)
                    }
                }
                "meta_event_usd" -> {
                    if (command.float > 0f) {
                        sendFacebookWithCurrency(command.string, command.float.asDouble)
                    } else if (command.int > 0) {
                        sendFacebookWithCurrency(command.string, command.int.asDouble)
                    } else {
                        sendFacebook(command.string)
                    }
                }
            }
        }
    }

    // The same message goes to the debug log and into the extra field of sk_command.
    private fun logCommand(command: LiveUpdatesResponse.Command) {
        val message = "kind=${command.kind}, hash=${command.hash}, string=${command.string}, " +
            "float=${command.float.asStringWithDot}, int=${command.int}"
        logger.logDebug("[LiveUpdates][CommandSender] $message")
        eventsTracker.track(
            event = "sk_command",
            extra = message,
        )
    }

    private fun sendFacebook(event: String) {
        appEventsLoggerWrapper.logEvent(event, dictionary = null)
    }

    private fun sendFacebook(event: String, value: Double) {
        appEventsLoggerWrapper.logEvent(event, value, dictionary = null)
    }

    // Only the purchase path calls flush, right after logging the event.
    private fun sendFacebookPurchase(value: Double) {
        val dictionary = Dictionary()
        dictionary.putString("fb_content_type", "product")
        dictionary.putString("fb_currency", "USD")
        appEventsLoggerWrapper.logEvent("fb_mobile_purchase", value, dictionary)
        appEventsLoggerWrapper.flush()
    }

    // Facebook takes its currency under fb_currency, while the Firebase helpers use currency.
    private fun sendFacebookWithCurrency(event: String, value: Double) {
        val dictionary = Dictionary()
        dictionary.putString("fb_currency", "USD")
        appEventsLoggerWrapper.logEvent(event, value, dictionary)
    }

    private fun sendFirebase(event: String) {
        firebaseAnalyticsWrapper.logEvent(event, dictionary = null)
    }

    // The overload decides the value's type: this one puts a float under value, the next one an
    // int.
    private fun sendFirebase(event: String, value: Float) {
        val dictionary = Dictionary()
        dictionary.putFloat("value", value)
        firebaseAnalyticsWrapper.logEvent(event, dictionary)
    }

    private fun sendFirebase(event: String, value: Int) {
        val dictionary = Dictionary()
        dictionary.putInt("value", value)
        firebaseAnalyticsWrapper.logEvent(event, dictionary)
    }

    // Adds USD under currency alongside the value.
    private fun sendFirebaseWithCurrency(event: String, value: Float) {
        val dictionary = Dictionary()
        dictionary.putFloat("value", value)
        dictionary.putString("currency", "USD")
        firebaseAnalyticsWrapper.logEvent(event, dictionary)
    }

    private fun sendFirebaseWithCurrency(event: String, value: Int) {
        val dictionary = Dictionary()
        dictionary.putInt("value", value)
        dictionary.putString("currency", "USD")
        firebaseAnalyticsWrapper.logEvent(event, dictionary)
    }
}

/**
 * Builds the sender from its dependencies.
 */
internal fun LiveUpdatesCommandSender(
    dependencies: LiveUpdatesCommandSender.Dependencies
): LiveUpdatesCommandSender {
    return LiveUpdatesCommandSenderImpl(dependencies)
}
