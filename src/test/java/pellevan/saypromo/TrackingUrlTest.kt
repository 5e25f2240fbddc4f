/*
 * Fills the placeholders of a tracking URL and appends the page's params, checking the encoding
 * and which params are dropped.
 */
package pellevan.saypromo

import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import pellevan.saypromo.ad.LoadController.Companion.addParams
import pellevan.saypromo.ad.replacePlaceholder

class TrackingUrlTest {
    @Test
    fun placeholdersAreFilledAndThePagesParamsAdded() {
        val url = "https://api.adserver.example/ad/track/event?id=7&event=__EVENT__&extra=__EXTRA__&at=__ORIGIN__-__ORIGIN__".toHttpUrl()
        // Each replacement works on the builder from the one before; both __ORIGIN__ occurrences
        // become cta, and the space in "level end" is encoded as %20.
        val filled = replacePlaceholder(
            replacePlaceholder(replacePlaceholder(url.newBuilder(), url, "__EVENT__", "level end"), url, "__EXTRA__", ""),
            url, "__ORIGIN__", "cta",
        ).addParams(mapOf("step" to "2", "empty" to " ", "" to "x")).build()
        // step is appended; the blank value and the empty key are dropped, while the empty extra
        // stays.
        assertEquals("https://api.adserver.example/ad/track/event?id=7&event=level%20end&extra=&at=cta-cta&step=2", filled.toString())
    }
}
