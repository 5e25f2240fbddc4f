/*
 * Reports the device's power save mode and thermal throttling level to callbacks. Both init
 * methods subscribe to platform change notifications through the PowerManager fetched at
 * construction, and they translate each update before calling back. The thermal path needs Android
 * 10 (Q). Below that version, or when registration fails, it calls back once with a synthetic
 * state instead of subscribing. A registration failure is also logged, tracked as an sk_exception
 * event and recorded in Crashlytics.
 */
package pellevan.saykit.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import pellevan.saykit.common.EventsTracker

internal fun PowerHandler(dependencies: PowerHandler.Dependencies): PowerHandler = object : PowerHandler, PowerHandler.Dependencies by dependencies {
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    // Maps a raw PowerManager thermal status to a named state; for example, THERMAL_STATUS_SEVERE
    // gives statusName "severe", and any unrecognized value keeps its raw number under "unknown".
    private fun getThermalState(status: Int) = when (status) {
        PowerManager.THERMAL_STATUS_NONE -> PowerHandler.ThermalState(status, "none", "Not under throttling")
        PowerManager.THERMAL_STATUS_LIGHT -> PowerHandler.ThermalState(status, "light", "Light throttling where UX is not impacted")
        PowerManager.THERMAL_STATUS_MODERATE -> PowerHandler.ThermalState(status, "moderate", "Moderate throttling where UX is not largely impacted")
        PowerManager.THERMAL_STATUS_SEVERE -> PowerHandler.ThermalState(status, "severe", "Severe throttling where UX is largely impacted")
        PowerManager.THERMAL_STATUS_CRITICAL -> PowerHandler.ThermalState(status, "critical", "Platform has done everything to reduce power")
        PowerManager.THERMAL_STATUS_EMERGENCY -> PowerHandler.ThermalState(status, "emergency", "Key components in platform are shutting down due to thermal condition. Device functionalities will be limited.")
        PowerManager.THERMAL_STATUS_SHUTDOWN -> PowerHandler.ThermalState(status, "shutdown", "Need shutdown immediately")
        else -> PowerHandler.ThermalState(status, "unknown", "Unknown")
    }

    override fun initSaveMode(callback: (Boolean) -> Unit) {
        // Delivers the current mode synchronously before registering, so the caller has a value
        // without waiting for a change.
        callback(powerManager.isPowerSaveMode)
        // Reports the new power save mode on every change
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Re-reads isPowerSaveMode rather than the intent, so the callback gets the live
                // value.
                callback(powerManager.isPowerSaveMode)
            }
        }
        val intentFilter = IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        // Each call registers another receiver, so calling twice delivers every change to both
        // callbacks.
        context.registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun initThermalState(callback: (PowerHandler.ThermalState) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val listener = PowerManager.OnThermalStatusChangedListener { status ->
                callback(getThermalState(status))
            }
            try {
                powerManager.addThermalStatusListener(listener)
            } catch (e: Throwable) {
                val msg = "[PowerHandler][initThermalState]"
                logger.logError(msg, e)
                eventsTracker.track("sk_exception", extra = msg, extra2 = e.message)
                firebaseCrashlyticsWrapper.recordException(e)
                // The fallback uses status 0, which equals THERMAL_STATUS_NONE, so only statusName
                // separates "error" from a real "none" state.
                callback(PowerHandler.ThermalState(0, "error", ""))
            }
        } else {
            callback(PowerHandler.ThermalState(0, "unsupported", ""))
        }
    }
}

internal interface PowerHandler {
    /**
     * Calls back with the power save mode now and on every change.
     */
    fun initSaveMode(callback: (Boolean) -> Unit)

    /**
     * Calls back with the thermal state on every change.
     */
    fun initThermalState(callback: (ThermalState) -> Unit)

    class ThermalState(val status: Int, val statusName: String, val description: String)

    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
    }
}
