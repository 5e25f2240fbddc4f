package pellevan.saykit.feature.say_catalogue

import android.content.Context
import pellevan.shared.platform.CatalogueManager

/**
 * SayKit's side of the shared catalogue screen (CatalogueManager): the page URL, showing the
 * screen at a placement, and the screen's callbacks.
 */
internal interface SayCatalogue {
    fun init(url: String, disableCache: Boolean)
    fun show(placement: String, params: String?)
    fun setShownCallback(callback: CatalogueManager.ShownCallback?)
    fun setEventCallback(callback: CatalogueManager.EventCallback?)

    interface Dependencies {
        val context: Context
    }
}
