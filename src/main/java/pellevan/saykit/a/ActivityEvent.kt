package pellevan.saykit.a

/**
 * Supertype of CurrentActivity.Event: what its event flow holds.
 */
internal interface ActivityEvent
