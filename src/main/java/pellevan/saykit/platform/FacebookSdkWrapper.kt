/*
 * Declares the contract for setting up the Facebook SDK, switching its debug logging and
 * suspending until initialization, with the context as its only dependency.
 */
package pellevan.saykit.platform

import android.content.Context

internal interface FacebookSdkWrapper {
    val appId: String

    fun initialize()
    fun isInitialized(): Boolean
    fun setDebugEnabled(enabled: Boolean)
    fun setInitEnabled(enabled: Boolean)
    suspend fun waitInitialization()

    interface Dependencies {
        val context: Context
    }
}
