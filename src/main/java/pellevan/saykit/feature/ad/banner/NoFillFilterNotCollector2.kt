package pellevan.saykit.feature.ad.banner

import kotlinx.coroutines.flow.FlowCollector

internal class NoFillFilterNotCollector2(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True values are dropped silently, so downstream only ever sees false.
        if (!value) {
            downstream.emit(value)
        }
    }
}
