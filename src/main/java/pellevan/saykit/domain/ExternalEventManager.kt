/*
 * Routes app events to Facebook app events, Firebase Analytics and Firebase Crashlytics through
 * wrappers obtained by property delegation from ServiceLocator. The Facebook tracking methods
 * depend on PingFacebook having run first. It sets the flag those methods check, and until then
 * they only report an "em_error" analytics event instead of logging. The Firebase methods have no
 * such gate and pack their inputs into a Bundle under keys such as "extra" or "value". Remote
 * config runtime flags decide whether ad impressions are sent and how much detail they carry.
 */
package pellevan.saykit.domain

import android.os.Bundle
import pellevan.saykit.SKManager
import pellevan.saykit.ServiceLocator
import pellevan.saykit.platform.AppEventsLoggerWrapper
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper

object ExternalEventManager {
    private val appEventsLoggerWrapper: AppEventsLoggerWrapper by ServiceLocator.appEventsLoggerWrapper
    private val facebookSdkWrapper: FacebookSdkWrapper by ServiceLocator.facebookSdkWrapper
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper by ServiceLocator.firebaseAnalyticsWrapper
    private val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper

    /**
     * Only PingFacebook sets this, and nothing clears it. It gates TrackFacebookEvent,
     * TrackFacebookPurchaseEvent and TrackFullFacebookEvent.
     */
    private var _facebookInitialized: Boolean = false

    /**
     * Problems are recorded as an analytics event rather than thrown, so callers carry on
     * unaffected.
     */
    private fun ReportError(error: String) {
        AnalyticsEvent.trackEvent("em_error", extra1 = error)
    }

    fun LogCrashlytics(message: String) {
        firebaseCrashlyticsWrapper.log(message)
    }

    fun LogCrashlyticsException(exception: Throwable) {
        firebaseCrashlyticsWrapper.recordException(exception)
    }

    fun PingFacebook() {
        // When both revenue sources are enabled, ad revenue and in-app purchases would both go out
        // as purchase events. This is only reported, and the ping still goes ahead.
        if (SKManager.remoteConfig.runtime.fb_purchase_iap_revenue == 1 &&
                SKManager.remoteConfig.runtime.fb_purchase_ads_revenue == 1) {
            ReportError("Facebook is trying to send inapp and ad revenue in purchase event.")
        }
        SayKitDebug.Log("Pinging Facebook")
        // Enables the Facebook SDK and logs the activate-app event before setting the flag, so
        // later Track calls pass the gate.
        facebookSdkWrapper.setInitEnabled(true)
        appEventsLoggerWrapper.logEvent("fb_mobile_activate_app", null as Bundle?)
        _facebookInitialized = true
    }

    fun SetCrashlyticsParam(paramName: String, paramValue: String) {
        firebaseCrashlyticsWrapper.setCustomKey(paramName, paramValue)
    }

    fun SetFirebaseUserProperty(key: String, value: String) {
        firebaseAnalyticsWrapper.setUserProperty(key, value)
    }

    fun TrackFacebookEvent(eventName: String, eventParamString: String) {
        if (!_facebookInitialized) {
            ReportError("Facebook is not initialized. trackFacebookEvent:$eventName")
        } else {
            val bundle = Bundle().apply {
                putString("extra", eventParamString)
            }

            appEventsLoggerWrapper.logEvent(eventName, bundle)
        }
    }

    fun TrackFacebookPurchaseEvent(price: Float, currencyCode: String) {
        if (!_facebookInitialized) {
            ReportError("Facebook is not initialized. trackFacebookPurchaseEvent:$price")
        } else {
            val bundle = Bundle().apply {
                putString("fb_content_type", "product")
                putString("fb_currency", currencyCode)
            }
            appEventsLoggerWrapper.logEvent("fb_mobile_purchase", price.toDouble(), bundle)
            // Asks the logger to flush queued events right after each purchase event.
            appEventsLoggerWrapper.flush()
        }
    }

    fun TrackFirebaseAdImpressionEvent(networkName: String, adUnitId: String, adFormat: String, cpm: Float) {
        // Only a positive cpm is sent, and only when the event is not disabled by config. For
        // example, cpm 0 drops the impression. The value is always tagged "USD".
        if (SKManager.remoteConfig.runtime.disable_firebase_ad_impression == 0 && cpm > 0) {
            val bundle = Bundle().apply {
                putDouble("value", cpm.toDouble())
                putString("currency", "USD")
                // With full data enabled, the ad format, platform, source and unit are added to
                // the value and currency.
                if (SKManager.remoteConfig.runtime.firebase_ad_impression_full_data == 1) {
                    putString("ad_format", adFormat)
                    putString("ad_platform", "appLovin")
                    putString("ad_source", networkName)
                    putString("ad_unit_name", adUnitId)
                }
            }
            firebaseAnalyticsWrapper.logEvent("ad_impression", bundle)
        }
    }

    fun TrackFirebaseEvent(eventName: String, eventParamString: String) {
        val bundle = Bundle().apply {
            putString("extra", eventParamString)
        }
        firebaseAnalyticsWrapper.logEvent(eventName, bundle)
    }

    fun TrackFirebaseEventWithValue(eventName: String, eventParam: Float) {
        val bundle = Bundle().apply {
            putFloat("value", eventParam)
            // Only "ads_earnings" gets a currency, which marks its value as USD. Other events
            // carry a bare value.
            if (eventName == "ads_earnings") putString("currency", "USD")
        }
        firebaseAnalyticsWrapper.logEvent(eventName, bundle)
    }

    fun TrackFullFacebookEvent(eventName: String, valueToSum: Float = 0.0f, parameters: Bundle? = null) {
        if (!_facebookInitialized) {
            ReportError("Facebook is not initialized. trackFacebookEvent:$eventName")
        } else {
            // A zero valueToSum selects the overload without an amount, so 0 means "no value". For
            // example, 0.0f logs only the parameters, while 1.5f logs 1.5 as a Double.
            if (valueToSum == 0.0f) {
                appEventsLoggerWrapper.logEvent(eventName, parameters)
            } else {
                appEventsLoggerWrapper.logEvent(eventName, valueToSum.toDouble(), parameters)
            }
        }
    }

    fun TrackFullFirebaseEvent(eventName: String, valueToSum: Float = 0.0f, parameters: Bundle? = null) {
        // A caller-supplied Bundle is used directly, so "value" is written into the caller's own
        // object.
        val bundle = parameters ?: Bundle()
        if (valueToSum != 0.0f) bundle.putFloat("value", valueToSum)
        firebaseAnalyticsWrapper.logEvent(eventName, bundle)
    }
}
