/*
 * Exposes the service locator's context and lazily obtains the AudioManager and the music stream's
 * maximum volume, which resolves the manager on first use.
 */
package pellevan.saypromo.ad

import android.content.Context
import android.media.AudioManager

import pellevan.saypromo.ServiceLocator

internal class AudioVolumeProvider(serviceLocator: ServiceLocator) : ContextProvider {
    private val contextProvider: ContextProvider = serviceLocator

    override val context: Context
        get() = contextProvider.context

    val audioManager: Lazy<AudioManager> = lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    val maxVolume: Lazy<Int> = lazy {
        audioManager.value.getStreamMaxVolume(
            AudioManager.STREAM_MUSIC
        )
    }
}
