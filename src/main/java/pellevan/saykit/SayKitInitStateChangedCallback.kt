package pellevan.saykit

/**
 * Told each new SayKitInitState, on the work thread.
 */
interface SayKitInitStateChangedCallback {
    fun onInitStateChanged(state: SayKitInitState)
}
