/*
 * Receives the outcome of a load: the loaded ad, or why loading failed.
 */
package pellevan.saypromo

public interface SayPromoAdLoadCallback {
    public fun onSuccess(ad: SayPromoAd)

    public fun onError(error: SayPromoAdLoadError)
}
