/*
 * Holds the current SayKitConfig, replaced through update and read through value.
 */
package pellevan.saykit.common

import pellevan.saykit.SayKitConfig

internal interface LocalConfig {
    fun update(config: SayKitConfig)
    val value: SayKitConfig
}
