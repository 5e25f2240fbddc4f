package pellevan.saykit.platform

import android.app.Application

/**
 * Whether the app is in the background, counted from its activities' resumes and pauses.
 */
internal interface ApplicationStatus {
    val isPaused: Boolean

    fun init()

    interface Dependencies {
        val application: Application
    }
}
