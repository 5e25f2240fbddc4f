package pellevan.saykit.data

/**
 * Server reply to an attribution check. retry is a wait in seconds before the next poll, and 0 or
 * less ends polling; reloadConfig 1 asks for a remote config reload; success 0 means error holds
 * the reason.
 */
internal class AttributionResponseData() {
    var retry: Int = 0
    var reloadConfig: Int = 0
    var success: Int = 0
    var error: String = ""
}
