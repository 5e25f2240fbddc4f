package pellevan.bridge.unity

import kotlinx.coroutines.launch
import pellevan.bridge.unity.manager.JsonManager
import pellevan.saykit.SKManager
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.ServiceLocator

/**
 * What the Unity game calls (AndroidJavaClass("pellevan.bridge.unity.SayKitBridge").CallStatic).
 * SayKit's app-start step has run before the game starts, from the library's manifest.
 */
object SayKitBridge {
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val currentDuration by ServiceLocator.currentDuration
    private val initializer by ServiceLocator.initializer
    private val remoteConfigManager by ServiceLocator.remoteConfigManager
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

    /** Called after each remote config update: at game start, after a manual or attribution reload. */
    @JvmStatic
    fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback?) {
        remoteConfigManager.setRemoteConfigUpdatedCallback(callback)
    }

    /** A Facebook app event; its params as a JSON object (see JsonManager.deserializeBundle), or null. */
    @JvmStatic
    fun logFacebookEvent(eventName: String?, valueToSum: Float, paramsJson: String?) {
        SKManager.LogFacebookEvent(eventName, valueToSum, paramsJson?.let(JsonManager::deserializeBundle))
    }

    /** A Firebase Analytics event; its params as a JSON object, or null. */
    @JvmStatic
    fun logFirebaseEvent(eventName: String?, valueToSum: Float, paramsJson: String?) {
        SKManager.LogFirebaseEvent(eventName, valueToSum, paramsJson?.let(JsonManager::deserializeBundle))
    }

    /**
     * A game exception for Crashlytics: its message and its stack as a JSON array of frames
     * ({"class", "method", "file", "line"}), innermost first. A malformed stack throws here.
     */
    @JvmStatic
    fun logCrashlyticsException(message: String?, stackTraceJson: String) {
        val stackTrace = JsonManager.deserializeStackTrace(stackTraceJson)
        SKManager.LogCrashlyticsException(Throwable(message).apply { this.stackTrace = stackTrace })
    }
}
