/*
 * Lets callers suspend until the game activity reaches a lifecycle stage, and observe created and
 * resumed activities and a resume flag as flows.
 */
package pellevan.saykit.common

import android.app.Activity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface GameActivity {
    suspend fun waitActivityCreated(): Activity
    suspend fun waitActivityResumed(): Activity
    suspend fun waitActivityPaused()
    suspend fun waitActivityDestroyed()

    val created: Flow<Activity>
    val resumed: Flow<Activity>
    val resumes: StateFlow<Boolean>
}
