package pellevan.saykit.data

/**
 * Contents of impressions.json. firstStartTimestamp is in seconds, and 0 means not set yet.
 * analyzedEvents holds the ping events already fired, so each fires once per install.
 */
internal class ImpressionData() {
    var firstStartTimestamp: Int = 0
    var data: MutableList<ImpressionObject> = mutableListOf()
    var analyzedEvents: MutableList<String> = mutableListOf()
}
