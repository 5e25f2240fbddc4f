package pellevan.saypromo.ad

import android.content.Context
import android.media.AudioManager

import pellevan.saypromo.ServiceLocator

class AudioVolumeProvider(serviceLocator: ServiceLocator) : ContextProvider {
    private val contextProvider: ContextProvider = serviceLocator

    override val context: Context
        get() = contextProvider.context

    /**
     * Created on first access, so the context is only read when the audio manager is needed.
     */
    private val audioManager: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Maximum volume of the music stream, read once and cached.
     */
    private val maxVolume: Int by lazy {
        audioManager.getStreamMaxVolume(
            AudioManager.STREAM_MUSIC
        )
    }
}
