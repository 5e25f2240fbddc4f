/*
 * Base screen that shows the current queued ad full-screen in a PromoWebView and drives an
 * AdViewModel through the activity lifecycle. onCreate reads show parameters from the shared show
 * queue and finishes early when there are none; otherwise it loads the layout, builds the view
 * model and reports the ad as displayed. onPause and onResume toggle keep-screen-on and web view
 * visibility, and onDestroy closes out a still-showing ad before tearing the web view down.
 */
package pellevan.saypromo.ad

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.WindowManager

import pellevan.saypromo.R
import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.ServiceLocatorProvider
import pellevan.saypromo.activity.SayPromoAdActivityLandscape
import pellevan.saypromo.activity.SayPromoAdActivityLandscapeReverse
import pellevan.saypromo.activity.SayPromoAdActivityPortrait
import pellevan.saypromo.activity.SayPromoAdActivityPortraitReverse
import pellevan.shared.util.BackPressedCallback

abstract class AdActivity : Activity() {

    /**
     * Created with an empty action in onCreate; onBackPressed hands every press to it and never
     * calls super.
     */
    private lateinit var backPressedCallback: BackPressedCallback

    lateinit var webPlayerView: PromoWebView

    /**
     * Set only when onCreate finds show parameters; AdActionHandler reports clicks and web errors
     * through it.
     */
    internal lateinit var adViewModel: AdViewModel

    override fun onBackPressed() {
        backPressedCallback.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val rootView: View = window.decorView
        // The immersive flags are OR-ed onto the existing ones here and again in onResume, so
        // coming back to the screen hides the system bars again.
        rootView.setSystemUiVisibility(rootView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        super.onCreate(savedInstanceState)

        val delegate = ServiceLocatorProvider.get(this)
        val showQueue = delegate.showQueue
        // showParams is read under the showQueue lock. When it is null the activity finishes
        // before the view or view model exist, which onDestroy checks for.
        val showParams = synchronized(showQueue) { showQueue.current }
        if (showParams == null) {
            finish()
            return
        }

        // Touches the lazily created AdConfig
        delegate.adConfig
        backPressedCallback = BackPressedCallback(this) { }

        setContentView(R.layout.sp_ad)
        // A missing sp_web_player view in the sp_ad layout fails here with a null pointer
        // exception.
        webPlayerView = findViewById<PromoWebView>(R.id.sp_web_player)!!
        adViewModel = AdViewModel(AdActionHost(this), showParams)
        adViewModel.onDisplayed()
    }

    override fun onPause() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        webPlayerView.visible = false
        // The flag is always updated, but visibility is only pushed to the page once the view
        // reports ready.
        if (webPlayerView.ready) webPlayerView.sendVisibility()
        super.onPause()
    }

    override fun onResume() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val rootView: View = window.decorView
        rootView.setSystemUiVisibility(rootView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        super.onResume()
        webPlayerView.visible = true
        if (webPlayerView.ready) webPlayerView.sendVisibility()
    }

    override fun onDestroy() {
        // onCreate may have finished the activity before the view model was set up
        if (!::adViewModel.isInitialized) {
            super.onDestroy()
            return
        }
        val controller = adViewModel.controller
        // The state is read and acted on under the controller's lock, so the check and the report
        // happen as one step.
        synchronized(controller) {
            val state = controller.state
            if (state !is ClosedState) {
                // A showing ad ends with a Finished show error; any other open state is only
                // logged as invalid.
                if (state is ShowingState) {
                    controller.onShowError(state.response, state.request, state.callback, SayPromoAdShowError.Finished())
                } else {
                    controller.logInvalidState(state, "onDestroyed")
                }
            }
        }
        webPlayerView.adHolder = null
        // Each removal is wrapped so one failure does not stop the rest, and the list is cleared
        // before the view is stopped and destroyed.
        webPlayerView.scriptHandlers.forEach {
            runCatching { it.remove() }
        }
        webPlayerView.scriptHandlers.clear()
        webPlayerView.stopLoading()
        webPlayerView.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Returns true only if startActivity did not throw, so a null link or no app to handle the
         * intent gives false.
         */
        fun openExternalLink(context: AdActivity, string: String?): Boolean {
            return try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(string))
                )
                true
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * The screen for the orientation that activity has now: reverse when the display is turned
         * by 180 or 270 degrees.
         */
        fun screenFor(activity: Activity): Class<out AdActivity> {
            @Suppress("DEPRECATION")
            val rotation = activity.windowManager.defaultDisplay.rotation
            val reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
            return when {
                // Anything other than landscape gets a portrait class; for example landscape at
                // ROTATION_270 gives SayPromoAdActivityLandscapeReverse.
                activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ->
                    if (reverse) SayPromoAdActivityPortraitReverse::class.java else SayPromoAdActivityPortrait::class.java
                reverse -> SayPromoAdActivityLandscapeReverse::class.java
                else -> SayPromoAdActivityLandscape::class.java
            }
        }
    }
}
