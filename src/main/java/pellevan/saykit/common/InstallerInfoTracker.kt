/*
 * Sends a single play_store analytics event describing which package installed the app, with
 * default session and time.
 */
package pellevan.saykit.common

import pellevan.saykit.platform.InstallerInfo

internal interface InstallerInfoTracker {
    fun track()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val installerInfo: InstallerInfo
    }
}

internal fun InstallerInfoTracker(dependencies: InstallerInfoTracker.Dependencies): InstallerInfoTracker =
    object : InstallerInfoTracker, InstallerInfoTracker.Dependencies by dependencies {
        override fun track() {
            val installingPackageName = installerInfo.installingPackageName
            // A null installer gives param1 0 and no extra; otherwise param1 is 1 and the package
            // name goes into extra.
            if (installingPackageName == null) {
                // Both branches pass null session and time, so EventsTracker fills them from the
                // current session and clock.
                eventsTracker.track(
                    "play_store",
                    false,
                    false,
                    null,
                    null,
                    0,
                    0,
                    0,
                    0
                )
            } else {
                eventsTracker.track(
                    "play_store",
                    false,
                    false,
                    null,
                    null,
                    1,
                    0,
                    0,
                    0,
                    installingPackageName
                )
            }
        }
    }
