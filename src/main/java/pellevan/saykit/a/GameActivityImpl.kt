/*
 * Exposes CurrentActivity's nullable created and resumed states as flows of non-null activities,
 * and turns them into suspending waits.
 */
package pellevan.saykit.a

import android.app.Activity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import pellevan.saykit.common.GameActivity
import pellevan.saykit.util.CurrentActivity

/**
 * GameActivity read from CurrentActivity, so both follow the same activity lifecycle.
 */
internal class GameActivityImpl : GameActivity {
    override val created: Flow<Activity> = CurrentActivity.created.filterNotNull()
    override val resumed: Flow<Activity> = CurrentActivity.resumed.filterNotNull()
    override val resumes: StateFlow<Boolean> get() = CurrentActivity.resumes

    override suspend fun waitActivityCreated(): Activity = created.first()

    override suspend fun waitActivityResumed(): Activity = resumed.first()

    override suspend fun waitActivityPaused() {
        // Waits for a null resumed value, which means no activity is resumed. It reads
        // CurrentActivity directly because the resumed flow above filters nulls out.
        CurrentActivity.resumed.first { it == null }
    }

    override suspend fun waitActivityDestroyed() {
        // Waits for a null created value, which means no activity exists.
        CurrentActivity.created.first { it == null }
    }
}
