/*
 * Implements the Facebook wrapper with static FacebookSdk calls. A state flow records when
 * initialize has run, so waitInitialization can suspend until then.
 */
package pellevan.saykit.platform

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal fun FacebookSdkWrapper(dependencies: FacebookSdkWrapper.Dependencies): FacebookSdkWrapper = object :
    FacebookSdkWrapper,
    FacebookSdkWrapper.Dependencies by dependencies {

    private val initialized = MutableStateFlow(false)

    override val appId: String get() = FacebookSdk.getApplicationId()

    // Holds this object's lock, so concurrent calls initialize one at a time, and the flow turns
    // true only after sdkInitialize returns.
    override fun initialize() = synchronized(this) {
        FacebookSdk.sdkInitialize(context)
        initialized.value = true
    }

    // Asks the SDK directly rather than the local flow, so the answer may differ from what
    // waitInitialization waits for.
    override fun isInitialized(): Boolean {
        return FacebookSdk.isInitialized()
    }

    override fun setDebugEnabled(enabled: Boolean) {
        if (enabled) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(true)
        } else {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(false)
        }
    }

    override fun setInitEnabled(enabled: Boolean) {
        // Passing false does nothing; a full initialization already done is not undone.
        if (enabled) {
            FacebookSdk.fullyInitialize()
        }
    }

    override suspend fun waitInitialization() {
        // Returns at once if initialize has already run; otherwise it suspends until the flow
        // becomes true.
        initialized.first { it }
    }
}
