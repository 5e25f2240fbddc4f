package pellevan.saykit

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import pellevan.bridge.unity.SayKitBridge
import pellevan.example.runMainLooperUntil
import pellevan.standin.StandInServer

private fun findBanner(view: View): MaxAdView? = view as? MaxAdView
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findBanner(group.getChildAt(it)) } }

/** Whether a MAX banner is on the activity's screen. */
fun Activity.bannerShown() = findBanner(window.decorView)?.isShown == true

/** Runs the main looper for millis of real time: SayKit's ad rules and delays run on the wall clock. */
fun waitRunning(millis: Long) {
    val end = System.currentTimeMillis() + millis
    runMainLooperUntil(millis + 10_000) { System.currentTimeMillis() >= end }
}

/** Sets keys of one section of the remote config that the server hands out from now on. */
fun StandInServer.configure(section: String, vararg changes: Pair<String, Any>) {
    val config = JsonParser.parseString(remoteConfig).asJsonObject
    changes.forEach { (key, value) -> config.getAsJsonObject(section).add(key, Gson().toJsonTree(value)) }
    remoteConfig = config.toString()
}

/** The game's ad callbacks, given to SayKit through the bridge: each call is kept as "name value". */
class AdCallbacks : SayKitAdShownCallback, SayKitBannerDisplayedCallback, SayKitBannerRevenuePaidCallback,
    SayKitInterstitialDisplayedCallback, SayKitInterstitialRevenuePaidCallback, SayKitInterstitialClosedCallback,
    SayKitRewardedDisplayedCallback, SayKitRewardedRevenuePaidCallback, SayKitRewardedClosedCallback {
    val calls = CopyOnWriteArrayList<String>()

    init {
        SayKitBridge.setAdShownCallback(this)
        SayKitBridge.setBannerDisplayedCallback(this)
        SayKitBridge.setBannerRevenuePaidCallback(this)
        SayKitBridge.setInterstitialDisplayedCallback(this)
        SayKitBridge.setInterstitialRevenuePaidCallback(this)
        SayKitBridge.setRewardedDisplayedCallback(this)
        SayKitBridge.setRewardedRevenuePaidCallback(this)
    }

    override fun onAdShown(type: String, time: String, network: String, creativeId: String) { calls += "adShown $type $network" }
    override fun onBannerDisplayed(json: String) { calls += "bannerDisplayed $json" }
    override fun onBannerRevenuePaid(json: String) { calls += "bannerRevenuePaid $json" }
    override fun onInterstitialDisplayed(json: String) { calls += "interstitialDisplayed $json" }
    override fun onInterstitialRevenuePaid(json: String) { calls += "interstitialRevenuePaid $json" }
    override fun onInterstitialClosed() { calls += "interstitialClosed" }
    override fun onRewardedDisplayed(json: String) { calls += "rewardedDisplayed $json" }
    override fun onRewardedRevenuePaid(json: String) { calls += "rewardedRevenuePaid $json" }
    override fun onRewardedClosed(rewarded: Boolean) { calls += "rewardedClosed $rewarded" }

    /** Waits for the count-th call whose text starts with prefix, and returns it. */
    fun await(prefix: String, count: Int = 1): String {
        runMainLooperUntil { calls.count { it.startsWith(prefix) } >= count }
        return calls.filter { it.startsWith(prefix) }[count - 1]
    }
}
