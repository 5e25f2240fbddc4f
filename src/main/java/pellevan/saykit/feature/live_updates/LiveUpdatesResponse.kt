/*
 * Models the live-updates reply that Gson fills from JSON: a list of commands, plus optional
 * blocks for ad timing, per-format floor settings, and a config holding an enabled flag and a
 * timer. Each wire key comes from @SerializedName, so property names such as float, int or string
 * differ from their keys. The nested classes only hold data, and code that reads them must handle
 * the nullable blocks being null.
 */
package pellevan.saykit.feature.live_updates

import com.google.gson.annotations.SerializedName
import pellevan.saykit.util.gson.type.IntBoolean
import pellevan.saykit.util.gson.type.SecondsDuration

internal class LiveUpdatesResponse(
    @SerializedName("commands")
    val commands: List<Command> = emptyList(),
    @SerializedName("ad_config")
    val adConfig: AdConfig? = null,
    @SerializedName("ads_settings")
    val adsSettings: AdsSettings? = null,
    @SerializedName("config")
    val config: Config? = null,
) {
    /**
     * Each command has a kind and a hash, plus one float, one int and one string parameter, read
     * from the keys pfloat, pint and pstr.
     */
    internal class Command(
        @SerializedName("pfloat")
        val float: Float = 0F,
        @SerializedName("pint")
        val int: Int = 0,
        @SerializedName("hash")
        val hash: String = "",
        @SerializedName("kind")
        val kind: String = "",
        @SerializedName("pstr")
        val string: String = "",
    )

    internal class AdConfig(
        @SerializedName("interstitial_min_ptime")
        val interstitialMinPlayingTime: SecondsDuration = SecondsDuration.Zero,
        @SerializedName("interstitial_timeout")
        val interstitialTimeout: SecondsDuration = SecondsDuration.Zero,
    )

    internal class AdsSettings(
        @SerializedName("interstitial_floor")
        val interstitialFloors: List<Float>? = null,
        @SerializedName("rewarded_floor")
        val rewardedFloors: List<Float>? = null,
        @SerializedName("interstitial_floor_extra")
        val interstitialFloorExtra: List<String>? = null,
        @SerializedName("rewarded_floor_extra")
        val rewardedFloorExtra: List<String>? = null,
    )

    internal class Config(
        @SerializedName("enabled")
        val enabled: IntBoolean = IntBoolean.False,
        @SerializedName("timer")
        val timer: SecondsDuration = SecondsDuration.Zero,
    )
}
