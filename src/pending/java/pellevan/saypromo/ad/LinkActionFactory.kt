package pellevan.saypromo.ad

class LinkActionFactory : ActionFactory {
    override fun createAction(event: String, adApp: String?, adLink: String?): Payload? {
        // mediationClick wins over any link, and a direct link wins over the app id. With neither,
        // the result is null.
        return if (event == "mediationClick") {
            Payload.NoPayload
        } else if (adLink != null) {
            Payload.String(adLink)
        } else
            adApp?.let {
                Payload.KeyValue(
                    key = "https://play.google.com/store/apps/details?id=${it}",
                    value = "market://details?id=${it}"
                )
            }
    }
}
