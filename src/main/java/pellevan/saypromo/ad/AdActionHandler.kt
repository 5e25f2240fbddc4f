/*
 * Routes an ad's link payload through the hosting AdActivity: every branch except the last reports
 * a click, string and key-value payloads also open an external link, and any other payload,
 * including null, becomes a web error.
 */
package pellevan.saypromo.ad

import pellevan.saypromo.SayPromoThrowable

class AdActionHandler(val host: AdActivity) {
    fun handleAction(action: Payload?) {
        when (action) {
            is StringPayload -> {
                host.adViewModel.onClick()
                AdActivity.openExternalLink(host, action.value)
            }

            is KeyValuePayload -> {
                // The value is tried first and the key only when starting the value's link throws.
                if (AdActivity.openExternalLink(host, action.value)) {
                    host.adViewModel.onClick()
                } else {
                    host.adViewModel.onClick()
                    AdActivity.openExternalLink(host, action.key)
                }
            }

            is NoPayload -> host.adViewModel.onClick()

            else -> host.adViewModel.onWebError(SayPromoThrowable.Web("Open link failed: linkData is null"))
        }
    }
}
