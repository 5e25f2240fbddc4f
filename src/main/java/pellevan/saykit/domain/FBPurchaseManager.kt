/*
 * Turns ad revenue and in-app purchases into Facebook purchase events, as the remote config
 * directs. TrackCPM either adds each positive cpm to a sum persisted in PlayerPrefs or, when the
 * session interval is not positive, sends it at once. Initialize loads the stored sum and, every
 * fb_purchase_ads_revenue_session starts, sends it as one purchase and resets it. Setting
 * disable_fb_purchase_manager to 1 turns off all three methods.
 */
package pellevan.saykit.domain

import pellevan.saykit.SKManager
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.util.toStringWithDot

internal object FBPurchaseManager {
    private const val SAYKIT_FB_PURCHASE_CPM_SUM = "SAYKIT_FB_PURCHASE_CPM_SUM"

    /**
     * Initialize must load this before TrackCPM accumulates. Otherwise the sum starts from 0 and
     * the first write overwrites the stored total.
     */
    private var _cpmSumValue: Float = 0f

    // Accumulated ad revenue; every change is persisted to PlayerPrefs
    private var _cpmSum: Float
        get() = _cpmSumValue
        set(value) {
            _cpmSumValue = value
            PlayerPrefs.SetFloat(SAYKIT_FB_PURCHASE_CPM_SUM, value)
        }

    fun Initialize() {
        if (SKManager.remoteConfig.runtime.disable_fb_purchase_manager != 1) {
            if (SKManager.remoteConfig.runtime.fb_purchase_ads_revenue == 1 && SKManager.remoteConfig.runtime.fb_purchase_ads_revenue_session > 0) {
                _cpmSumValue = PlayerPrefs.GetFloat(SAYKIT_FB_PURCHASE_CPM_SUM)
                // With an interval of 3, start counts 3, 6 and 9 send the sum. Other starts keep
                // accumulating.
                if (AnalyticsEvent.startCount % SKManager.remoteConfig.runtime.fb_purchase_ads_revenue_session == 0) {
                    if (_cpmSum > 0) {
                        ExternalEventManager.TrackFacebookPurchaseEvent(_cpmSum, "USD")
                        AnalyticsEvent.trackEvent("fb_cpm_sum", extra1 = _cpmSum.toStringWithDot())
                        // The reset goes through the setter, so the zeroed sum is persisted too.
                        _cpmSum = 0f
                    }
                }
            }
        }
    }

    fun TrackCPM(cpm: Float) {
        if (SKManager.remoteConfig.runtime.disable_fb_purchase_manager != 1) {
            if (SKManager.remoteConfig.runtime.fb_purchase_ads_revenue == 1 && cpm > 0f) {
                if (SKManager.remoteConfig.runtime.fb_purchase_ads_revenue_session > 0) _cpmSum += cpm else ExternalEventManager.TrackFacebookPurchaseEvent(
                    cpm,
                    "USD"
                )
            }
        }
    }

    fun TrackPurchase(price: Float, currencyCode: String) {
        if (SKManager.remoteConfig.runtime.disable_fb_purchase_manager != 1) {
            if (SKManager.remoteConfig.runtime.fb_purchase_iap_revenue == 1) ExternalEventManager.TrackFacebookPurchaseEvent(
                price,
                currencyCode
            )
        }
    }
}
