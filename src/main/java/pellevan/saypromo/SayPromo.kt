/*
 * Declares the public SDK surface: a dependency bundle that a host builds from a Context through
 * Dependencies.create, token generation delivered to a callback, creation of ads for a placement
 * with or without a bid response, and fixed version constants.
 */
package pellevan.saypromo

import android.content.Context
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo

public interface SayPromo {
    /**
     * Combines the dependency contracts of the shared common, manager and platform modules with
     * six extra accessors; SayPromoComponent delegates this whole interface to the instance it is
     * constructed with.
     */
    public interface Dependencies
        : AdvertisingClient.Dependencies,
        AdvertisingIdManager.Dependencies,
        AppInfo.Dependencies,
        CurrentDateTime.Dependencies,
        DeviceIdManager.Dependencies,
        SettingsProperty.Dependencies,
        JsonManager.Dependencies,
        SystemInfo.Dependencies,
        TimeDiffer.Dependencies
    {
        public companion object {
            @JvmStatic
            public fun create(context: Context): Dependencies = DependenciesImpl(context)
        }

        public val appInfo: AppInfo

        public val deviceIdManager: DeviceIdManager

        public val advertisingIdManager: AdvertisingIdManager

        public val sharedJsonManager: JsonManager

        public val idGenerator: IdGenerator

        public val timeDiffer: TimeDiffer
    }

    public fun generateToken(callback: SayPromoTokenCallback)

    public fun createAd(placeId: String): SayPromoAd
    public fun createAd(placeId: String, bidResponse: String): SayPromoAd

    public object Version {
        /**
         * Both getters return the same literal on every read, so name and code never change at
         * runtime.
         */
        @JvmStatic
        public val name: String
            get() = "26.3.25.4"

        @JvmStatic
        public val code: Int
            get() = 2026032504
    }

}
