package pellevan.saykit.a

import pellevan.saykit.SayKitConfig
import pellevan.saykit.common.LocalConfig

/**
 * Holds the game's SayKitConfig; until the game hands one over, the defaults.
 */
internal class LocalConfigImpl : LocalConfig {
    @Volatile
    override var value: SayKitConfig = SayKitConfig()

    override fun update(config: SayKitConfig) {
        value = config
    }
}
