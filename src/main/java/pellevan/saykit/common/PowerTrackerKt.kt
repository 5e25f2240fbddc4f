/*
 * Subscribes to powerHandler's power-saving and thermal callbacks in init and sends an analytics
 * event for each report. It also keeps the latest thermal status name, which other code can read.
 */
package pellevan.saykit.common

internal fun PowerTracker(dependencies: PowerTracker.Dependencies): PowerTracker = PowerTrackerImpl(dependencies)

private class PowerTrackerImpl(
    dependencies: PowerTracker.Dependencies,
) : PowerTracker, PowerTracker.Dependencies by dependencies {

    // Stays "none" until the first thermal callback arrives.
    override var thermalState: String = "none"

    override fun init() {
        powerHandler.initSaveMode { saveMode ->
            eventsTracker.track(
                event = "sk_save_mode",
                extra = if (saveMode) "save_mode_enabled" else "save_mode_disabled"
            )
        }
        // The cached name is updated before the event is sent, so readers see the new state even
        // if tracking fails.
        powerHandler.initThermalState { thermalState ->
            this.thermalState = thermalState.statusName
            eventsTracker.track(
                event = "sk_thermal_state",
                param1 = thermalState.status,
                extra = thermalState.statusName,
                extra2 = thermalState.description
            )
        }
    }

}
