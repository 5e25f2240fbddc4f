/*
 * Contract that exposes connection state as a StateFlow of Boolean, built from a Context and a
 * Logger.
 */
package pellevan.saykit.common

import android.content.Context
import kotlinx.coroutines.flow.StateFlow
import pellevan.saykit.platform.Logger

internal interface ConnectionInfo {
    val connections: StateFlow<Boolean>

    interface Dependencies {
        val context: Context
        val logger: Logger
    }
}
