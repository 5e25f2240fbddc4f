/*
 * Exposes the shared JSON manager together with the debug reporter.
 */
package pellevan.saypromo.ad

import pellevan.shared.manager.JsonManager

internal interface JsonProvider {
    val sharedJsonManager: JsonManager

    val debugReporter: DebugReporter
}
