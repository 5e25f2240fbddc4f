/*
 * Reports the version string of each bundled SDK as its own analytics event, with the version in
 * extra. track sends all seventeen events in a fixed order on every call, without checking whether
 * they were already sent.
 */
package pellevan.saykit.common

import pellevan.saykit.util.adjust
import pellevan.saykit.util.appLovin

internal fun SdkVersionsTracker(dependencies: SdkVersionsTracker.Dependencies): SdkVersionsTracker = SdkVersionsTrackerImpl(dependencies)

private class SdkVersionsTrackerImpl(
    dependencies: SdkVersionsTracker.Dependencies,
) : SdkVersionsTracker, SdkVersionsTracker.Dependencies by dependencies {

    override fun track() {
        // adjust and appLovin are extension properties imported from pellevan.saykit.util rather
        // than members of sdkVersions.
        eventsTracker.track(event = "sdk_adjust", extra = sdkVersions.adjust)
        eventsTracker.track(event = "sdk_applovin", extra = sdkVersions.appLovin)
        // Event names need not match property names: google is sent as sdk_admob, and pangle below
        // is sent as sdk_bytedance.
        eventsTracker.track(event = "sdk_admob", extra = sdkVersions.google)
        eventsTracker.track(event = "sdk_amazon", extra = sdkVersions.amazon)
        eventsTracker.track(event = "sdk_bidmachine", extra = sdkVersions.bidMachine)
        eventsTracker.track(event = "sdk_bytedance", extra = sdkVersions.pangle)
        eventsTracker.track(event = "sdk_chartboost", extra = sdkVersions.chartBoost)
        eventsTracker.track(event = "sdk_facebook", extra = sdkVersions.facebook)
        eventsTracker.track(event = "sdk_fyber", extra = sdkVersions.fyber)
        eventsTracker.track(event = "sdk_inmobi", extra = sdkVersions.inMobi)
        eventsTracker.track(event = "sdk_ironsource", extra = sdkVersions.ironSource)
        eventsTracker.track(event = "sdk_mintegral", extra = sdkVersions.mintegral)
        eventsTracker.track(event = "sdk_ogury", extra = sdkVersions.ogury)
        eventsTracker.track(event = "sdk_saypromo", extra = sdkVersions.sayPromo)
        eventsTracker.track(event = "sdk_smaato", extra = sdkVersions.smaato)
        eventsTracker.track(event = "sdk_unity", extra = sdkVersions.unity)
        eventsTracker.track(event = "sdk_vungle", extra = sdkVersions.vungle)
    }

}
