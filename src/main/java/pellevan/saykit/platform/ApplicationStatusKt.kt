/*
 * Reports whether the app is in the background by counting resumed activities through lifecycle
 * callbacks that init registers. isPaused is true while the count is zero. Before init is called,
 * the count never changes, so isPaused stays true.
 */
package pellevan.saykit.platform

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal fun ApplicationStatus(dependencies: ApplicationStatus.Dependencies): ApplicationStatus = object :
    ApplicationStatus,
    ApplicationStatus.Dependencies by dependencies {

    private var count: Int = 0

    // For example, if activity A pauses and then B resumes, the count goes from 1 to 0 and back to
    // 1, so isPaused is true only briefly.
    override val isPaused: Boolean get() = (count == 0)

    override fun init() {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            // Both updates lock the same callbacks object, so a pause and a resume cannot
            // interleave on the counter.
            @Synchronized
            override fun onActivityPaused(activity: Activity) {
                count--
            }
            @Synchronized
            override fun onActivityResumed(activity: Activity) {
                count++
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
        })
    }
}
