package pellevan.saykit

/**
 * Told the result of an in-app purchase check: whether the server confirmed the purchase.
 */
interface SayKitInAppProductCallback {
    fun onInAppProduct(success: Boolean)
}
