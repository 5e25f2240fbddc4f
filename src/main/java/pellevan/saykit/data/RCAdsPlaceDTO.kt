package pellevan.saykit.data

/**
 * One entry of the remote config's ads_places: an ad place, the ads group whose rules it follows,
 * its status ("off", "always" or "skip") and its ad type.
 */
class RCAdsPlaceDTO() {
    var place: String = ""
    var group: String = ""
    var status: String = ""
    var type: String = ""

    fun Clone() = RCAdsPlaceDTO().also {
        it.place = place
        it.group = group
        it.status = status
        it.type = type
    }
}
