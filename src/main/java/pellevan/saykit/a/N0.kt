package pellevan.saykit.a

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.util.CurrentActivity

/**
 * The block that CurrentActivity launches when it is created: playing time counts only while an
 * activity is resumed. completion is the decompiled lambda's continuation and is not used.
 */
internal class N0(@Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CurrentActivity.resumes.collect { CurrentActivity.playingTimeManager.setEnabled(it) }
    }
}
