/*
 * Holds the live updates payload read through the SerializedName keys: a config timer and command
 * hashes, with constructor defaults when values are absent.
 */
package pellevan.saykit.feature.live_updates

import com.google.gson.annotations.SerializedName
import pellevan.saykit.util.gson.type.SecondsDuration

internal class LiveUpdatesData(
    @SerializedName("config")
    val config: Config = Config(),

    @SerializedName("commandHashes")
    val hashes: List<String> = emptyList(),
) {
    class Config(
        @SerializedName("timer")
        val timer: SecondsDuration = SecondsDuration.Zero
    )
}
