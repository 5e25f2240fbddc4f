package pellevan.saypromo.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import pellevan.shared.util.checkIsActive

// Calls onTimeout once the delay has passed, if the coroutine is still active
internal fun timeoutBlock(controller: LoadController): suspend CoroutineScope.() -> Unit = {
    delay(DelayConfig.timeout)
    checkIsActive()
    controller.onTimeout()
}
