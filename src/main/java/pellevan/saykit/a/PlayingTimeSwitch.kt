package pellevan.saykit.a

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.util.CurrentActivity

/**
 * The block that CurrentActivity launches when it is created: playing time counts only while an
 * activity is resumed.
 */
internal class PlayingTimeSwitch : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CurrentActivity.resumes.collect { CurrentActivity.playingTimeManager.setEnabled(it) }
    }
}
