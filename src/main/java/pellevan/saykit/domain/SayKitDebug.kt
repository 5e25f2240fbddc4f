package pellevan.saykit.domain

import pellevan.saykit.ServiceLocator
import pellevan.saykit.platform.Logger
import pellevan.saykit.unity.PlayerPrefs

/**
 * Turns the logger on only when both the debug flag, saved in PlayerPrefs, and the runtime enable
 * switch are true; every setter recomputes that result.
 */
object SayKitDebug {
    private val logger: Logger by ServiceLocator.logger
    private val KEY = "sayKitDebugFlag"

    private var isDebug = false
    private var isEnabled = true

    fun InitDebugLogs() {
        // Any nonzero stored value counts as debug.
        isDebug = PlayerPrefs.GetInt(KEY) != 0
        logger.setEnabled(isEnabled && isDebug)
    }

    fun InitDebugLogs(debug: Int) {
        isDebug = debug != 0
        // Stores the raw value so that a later call to InitDebugLogs() without arguments restores
        // the same flag.
        PlayerPrefs.SetInt(KEY, debug)
        logger.setEnabled(isEnabled && isDebug)
    }

    fun Log(message: String) {
        logger.logDebug(message)
    }

    /**
     * isEnabled is not saved, so it starts as true again each time the process starts.
     */
    fun SetEnabled(value: Boolean) {
        isEnabled = value
        logger.setEnabled(isEnabled && isDebug)
    }
}
