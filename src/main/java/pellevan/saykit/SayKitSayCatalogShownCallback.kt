package pellevan.saykit

/**
 * Told the placement of the catalogue that was shown, on the work thread.
 */
interface SayKitSayCatalogShownCallback {
    fun onSayCatalogShown(placement: String)
}
