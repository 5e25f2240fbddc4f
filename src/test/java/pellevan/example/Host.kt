package pellevan.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager
import pellevan.saypromo.SayPromoAd
import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowError
import pellevan.standin.StandInServer

/**
 * What Android does when the app's process starts and Robolectric leaves out: it creates the
 * content providers that the app's manifest declares (on a device that is online).
 */
fun startAppProcess() {
    val app = RuntimeEnvironment.getApplication()
    // The device is online: Robolectric's default network has no internet capability.
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
        app.contentResolver.acquireContentProviderClient(it.authority)?.close()
    }
}

/**
 * What the Unity host does while SayKit works: it keeps the main thread running. Waits, running
 * the main looper's tasks, until condition holds; fails after timeoutMillis.
 */
fun runMainLooperUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Keeps each init state that SayKit reports. */
class InitStates : SayKitInitStateChangedCallback {
    val states = LinkedBlockingQueue<SayKitInitState>()

    override fun onInitStateChanged(state: SayKitInitState) {
        states.add(state)
    }

    /** Waits for the next reported state. */
    fun next(): SayKitInitState = states.next()
}

/** Waits, running the main looper, for the next element that a callback puts in, and takes it. */
fun <T> LinkedBlockingQueue<T>.next(): T {
    var value: T? = null
    runMainLooperUntil { poll(10, TimeUnit.MILLISECONDS).also { value = it } != null }
    return value!!
}

/**
 * The app's process and the game start, and SayKit's start runs to Done with configJson; then its
 * events are uploaded. Returns the game's activity, as its controller.
 */
fun startGame(configJson: String, launchIntent: Intent? = null): ActivityController<GameActivity> {
    startAppProcess()
    val initStates = InitStates()
    SayKitBridge.setInitStateChangedCallback(initStates)
    val game = Robolectric.buildActivity(GameActivity::class.java, launchIntent).setup()
    SayKitBridge.init(configJson, null)
    while (initStates.next() != SayKitInitState.Done) continue
    uploadEvents()
    return game
}

/** SayKit uploads its events every 5 seconds. */
fun uploadEvents() = ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(6))

/** The events named name (that where accepts) that reached the events server, oldest first. */
fun StandInServer.named(name: String, where: (JsonObject) -> Boolean = { true }): List<JsonObject> =
    events.map { JsonParser.parseString(it.line).asJsonObject }.filter { it["event"].asString == name && where(it) }

/**
 * Waits until the events server has got count events named name (that where accepts), and returns
 * the last of them. Meanwhile SayKit uploads its events every half second: an upload asked for while
 * the previous one is still under way is put off by 5 seconds.
 */
fun StandInServer.awaitEvent(name: String, count: Int = 1, where: (JsonObject) -> Boolean = { true }): JsonObject {
    var uploadAt = 0L
    runMainLooperUntil {
        if (System.currentTimeMillis() >= uploadAt) uploadEvents().also { uploadAt = System.currentTimeMillis() + 500 }
        named(name, where).size >= count
    }
    return named(name, where)[count - 1]
}

/** What Android does when the app starts an activity of [type]: it creates and shows it. */
fun <T : Activity> awaitStartedActivity(type: Class<T>): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var intent: Intent? = null
    runMainLooperUntil { intent = app.nextStartedActivity?.takeIf { it.component?.className == type.name }; intent != null }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Waits until the catalogue screen's WebView has a page, and returns its URL and content. */
fun CatalogueManager.awaitPage(): String {
    val webView = findViewById<ViewGroup>(R.id.sg_web_view_container)!!.getChildAt(0) as WebView
    runMainLooperUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
    return shadowOf(webView).lastLoadDataWithBaseURL.let { "${it.baseUrl} ${it.data}" }
}

/** Loads a SayPromo ad as the game does, and returns what its load callback got: the ad or its error. */
fun loadSayPromoAd(ad: SayPromoAd): Any {
    val result = LinkedBlockingQueue<Any>()
    ad.load(object : SayPromoAdLoadCallback {
        override fun onSuccess(ad: SayPromoAd) { result.add(ad) }
        override fun onError(error: SayPromoAdLoadError) { result.add(error) }
    })
    return result.next()
}

/** Keeps what a shown SayPromo ad reports, one line a call. */
class SayPromoShowCalls : SayPromoAdShowCallback {
    val calls = CopyOnWriteArrayList<String>()
    override fun onDisplayed(placementId: String) { calls += "displayed $placementId" }
    override fun onClick(placementId: String) { calls += "click $placementId" }
    override fun onHidden(placementId: String) { calls += "hidden $placementId" }
    override fun onError(error: SayPromoAdShowError, ad: SayPromoAd) { calls += "error ${error.message}" }
}
