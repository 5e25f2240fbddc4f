package pellevan.saypromo

import android.app.Activity

/**
 * One ad of a placement, from SayPromo.createAd: load it once, then show it once.
 */
public interface SayPromoAd {
    public fun load(callback: SayPromoAdLoadCallback)

    /**
     * Opens the ad's screen over activity, in the orientation that activity has now.
     */
    public fun show(activity: Activity, callback: SayPromoAdShowCallback)
}
