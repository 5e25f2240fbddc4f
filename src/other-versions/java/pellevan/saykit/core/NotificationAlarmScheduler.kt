/*
 * Schedules and cancels notification alarms on dispatchers.context, and turns the
 * NotificationSystemChangesReceiver component on or off. NotificationDependencies is implemented
 * by delegating to the AppComponents passed in.
 */
package pellevan.saykit.core

import android.content.ComponentName
import android.content.pm.PackageManager
import kotlinx.coroutines.withContext
import pellevan.saykit.feature.notification.receiver.NotificationSystemChangesReceiver

class NotificationAlarmScheduler(private val dependencies: AppComponents) : NotificationAlarms,
    NotificationDependencies by dependencies {

    /**
     * Suspends the caller until setAlarmNow has finished on dispatchers.context.
     */
    suspend fun scheduleAlarm(id: Int, triggerAtMillis: Long) {
        withContext(dispatchers.context) {
            setAlarmNow(id, triggerAtMillis)
        }
    }

    suspend fun cancelAlarm(id: Int) {
        withContext(dispatchers.context) {
            cancelAlarmNow(id)
        }
    }

    /**
     * The method reads the current state first and writes only on a change, so repeated calls
     * neither log nor rewrite. A component still in its default state counts as not enabled, so
     * enabling it writes ENABLED and disabling it writes DISABLED.
     */
    fun setSystemChangesReceiverEnabled(isEnabled: Boolean) {
        val component =
            ComponentName(dependencies.context, NotificationSystemChangesReceiver::class.java)
        runCatching {
            val isCurrentlyEnabled =
                dependencies.context.packageManager.getComponentEnabledSetting(component) ==
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            if (isCurrentlyEnabled != isEnabled) {
                dependencies.logger.info("NotificationAlarmScheduler", "setSystemChangesReceiverEnabled", "isEnabled=$isEnabled")
                val newState = if (isEnabled) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
                dependencies.context.packageManager.setComponentEnabledSetting(
                    component,
                    newState,
                    PackageManager.DONT_KILL_APP,
                )
            }
        }.onFailure { throwable ->
            dependencies.logger.error(
                "NotificationAlarmScheduler",
                "setSystemChangesReceiverEnabled",
                throwable = throwable
            )
            dependencies.crashReporter.report("Cant set NotificationSystemChangesReceiver enabled: $isEnabled", throwable)
        }
    }
}
