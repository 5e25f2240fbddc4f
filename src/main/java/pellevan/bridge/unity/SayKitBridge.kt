package pellevan.bridge.unity

import kotlinx.coroutines.launch
import pellevan.bridge.unity.manager.JsonManager
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.ServiceLocator

/**
 * What the Unity game calls (AndroidJavaClass("pellevan.bridge.unity.SayKitBridge").CallStatic).
 * SayKit's app-start step has run before the game starts, from the library's manifest.
 */
object SayKitBridge {
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val currentDuration by ServiceLocator.currentDuration
    private val initializer by ServiceLocator.initializer
    private val sayCatalogueManager by ServiceLocator.sayCatalogueManager
    private val timeDiffer by ServiceLocator.timeDiffer

    /**
     * Starts SayKit's game-start step with the game's SayKitConfig as JSON. Malformed JSON, or JSON
     * that is no object, throws here and nothing starts. The step itself runs in the background;
     * its progress reaches the init-state callback.
     */
    @JvmStatic
    fun init(configJson: String, environmentParams: String?) {
        val callStart = currentDuration.value
        val config = JsonManager.deserializeSayKitConfig(configJson)
        val callDuration = timeDiffer.getDiff(callStart)
        coroutineScopeLogic.launch {
            initializer.initFromGameStart(config, environmentParams, callDuration)
        }
    }

    @JvmStatic
    fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback) {
        initializer.setInitStateChangedCallback(callback)
    }

    /** Opens the catalogue screen at placement; callback is told the placement once it shows. */
    @JvmStatic
    fun showSayCatalogue(placement: String, params: String?, callback: SayKitSayCatalogShownCallback?) {
        coroutineScopeLogic.launch { sayCatalogueManager.show(placement, params, callback) }
    }

    /** Tells the catalogue's server of an offer from source. */
    @JvmStatic
    fun trackSayCatalogueOffer(source: String) {
        coroutineScopeLogic.launch { sayCatalogueManager.trackOffer(source) }
    }
}
