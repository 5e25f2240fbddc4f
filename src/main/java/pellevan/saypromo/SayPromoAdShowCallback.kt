package pellevan.saypromo

/**
 * Follows one shown ad; placementId is the one the ad was created for.
 */
public interface SayPromoAdShowCallback {
    public fun onDisplayed(placementId: String)

    public fun onClick(placementId: String)

    public fun onHidden(placementId: String)

    public fun onError(error: SayPromoAdShowError, ad: SayPromoAd)
}
