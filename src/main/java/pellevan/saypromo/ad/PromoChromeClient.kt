package pellevan.saypromo.ad

import android.webkit.WebChromeClient
import pellevan.saypromo.widget.SayPromoWebPlayerView

/**
 * The web player's chrome client: WebView's own handling of dialogs, media and progress.
 */
internal class PromoChromeClient(view: SayPromoWebPlayerView) : WebChromeClient()
