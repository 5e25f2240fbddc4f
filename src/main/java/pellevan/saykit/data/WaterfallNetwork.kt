package pellevan.saykit.data

/**
 * One loaded or failed network response of a MAX waterfall, written into the waterfall event.
 * error_code is 0 for a load, and duration is in milliseconds.
 */
internal class WaterfallNetwork(
    val is_bidder: Boolean,
    val is_success: Boolean,
    val error_code: Int,
    val duration: Long,
    val credentials: Map<String, Any?>?,
    val name: String?,
)
