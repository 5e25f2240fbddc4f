/*
 * Keeps in a StateFlow whether a network is available. The value starts from the active network's
 * internet capability, and the default-network callback's available and lost events then overwrite
 * it.
 */
package pellevan.saykit.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether the device has a network, from the default network's callbacks. It starts from the
 * network active at creation and stays at that value if the callback cannot be registered.
 */
internal class ConnectionInfoImpl(
    dependencies: ConnectionInfo.Dependencies,
) : ConnectionInfo, ConnectionInfo.Dependencies by dependencies {

    /**
     * This is null when the service is not a ConnectivityManager. In that case the start value is
     * false and no callback is registered.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Declared after connectivityManager because isConnected reads it during construction. If
     * moved above it, the manager would still be null here and the start value always false.
     */
    private val mutableConnections = MutableStateFlow(isConnected())

    override val connections: StateFlow<Boolean> = mutableConnections

    /**
     * Only available and lost are handled, so capability changes leave the value as it is.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            update(true)
        }

        override fun onLost(network: Network) {
            update(false)
        }
    }

    /**
     * Runs after networkCallback is initialised, because Kotlin runs properties and init blocks in
     * declaration order.
     */
    init {
        try {
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        } catch (e: Throwable) {
            // Without ACCESS_NETWORK_STATE this throws a SecurityException.
            logger.logError("[ConnectionInfo][init]", e)
        }
    }

    private fun isConnected(): Boolean {
        return try {
            val manager = connectivityManager ?: return false
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Throwable) {
            logger.logError("[ConnectionInfo][isConnected]", e)
            false
        }
    }

    private fun update(connected: Boolean) {
        logger.logDebug("[ConnectionInfo][update] connected=$connected")
        // A StateFlow ignores a value equal to its current one, so collectors see only real
        // changes.
        mutableConnections.value = connected
    }
}
