/*
 * Builds SayPromo's dependencies from a context: the application context is taken at once, and
 * each shared service is created lazily on first use, passing this object to those that need other
 * dependencies.
 */
package pellevan.saypromo

import android.content.Context
import pellevan.shared.common.AppInfo
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo

/**
 * SayPromo's own dependencies, built from the shared module for an app that has no SayKit to
 * hand its own.
 */
internal class DependenciesImpl(context: Context) : SayPromo.Dependencies {
    /**
     * applicationContext is kept instead of the given context, so an Activity passed in is not
     * held for this object's lifetime.
     */
    override val context: Context = context.applicationContext
    /**
     * by lazy is synchronized by default, so concurrent first reads build a single instance;
     * services built from this can read each other's lazies in turn.
     */
    override val advertisingClient: AdvertisingClient by lazy { AdvertisingClient(this) }
    override val currentDuration: CurrentDuration by lazy { CurrentDuration() }
    override val dateTimeFormatter: DateTimeFormatter by lazy { DateTimeFormatter() }
    override val settingsProperty: SettingsProperty by lazy { SettingsProperty(this) }
    override val systemInfo: SystemInfo by lazy { SystemInfo(this) }
    override val appInfo: AppInfo by lazy { AppInfo(this) }
    override val deviceIdManager: DeviceIdManager by lazy { DeviceIdManager(this) }
    override val advertisingIdManager: AdvertisingIdManager by lazy { AdvertisingIdManager(this) }
    override val sharedJsonManager: JsonManager by lazy { JsonManager(this) }
    override val idGenerator: IdGenerator by lazy { IdGenerator() }
    override val timeDiffer: TimeDiffer by lazy { TimeDiffer(this) }
}
