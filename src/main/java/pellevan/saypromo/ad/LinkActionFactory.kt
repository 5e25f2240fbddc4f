/*
 * Picks a click payload: a mediationClick event gets NoPayload, otherwise a direct link wins,
 * otherwise an app id becomes store web and market links, and with neither it returns null.
 */
package pellevan.saypromo.ad

class LinkActionFactory : ActionFactory {
    override fun createAction(event: String, adApp: String?, adLink: String?): Payload? {
        return if (event == "mediationClick") {
            NoPayload.INSTANCE
        } else if (adLink != null) {
            StringPayload(adLink)
        } else
            adApp?.let {
                KeyValuePayload(
                    "https://play.google.com/store/apps/details?id=${it}",
                    "market://details?id=${it}"
                )
            }
    }
}
