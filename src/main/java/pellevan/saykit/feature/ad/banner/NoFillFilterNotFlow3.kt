package pellevan.saykit.feature.ad.banner

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the false values of the upstream flow.
internal class NoFillFilterNotFlow3(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    /**
     * Each collect subscribes to upstream afresh; nothing is buffered or shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            NoFillFilterNotCollector3(collector),
        )
    }
}
