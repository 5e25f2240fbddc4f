/*
 * Implements SayCatalogue by forwarding each call to the CatalogueManager object. It passes the
 * context from the delegated Dependencies into init and show. The callbacks are stored on
 * CatalogueManager itself, so a callback set through one instance replaces any set through
 * another.
 */
package pellevan.saykit.feature.say_catalogue

import pellevan.shared.platform.CatalogueManager

internal fun SayCatalogue(dependencies: SayCatalogue.Dependencies): SayCatalogue =
    object : SayCatalogue, SayCatalogue.Dependencies by dependencies {
        override fun init(url: String, disableCache: Boolean) {
            CatalogueManager.init(context, url, disableCache)
        }

        override fun show(placement: String, params: String?) {
            CatalogueManager.show(context, placement, params)
        }

        override fun setShownCallback(callback: CatalogueManager.ShownCallback?) {
            CatalogueManager.setShownCallback(callback)
        }

        override fun setEventCallback(callback: CatalogueManager.EventCallback?) {
            CatalogueManager.setEventCallback(callback)
        }
    }
