/*
 * Pre-bidding flags read from the iir and await keys, with ConfigFlag defaults as constructor
 * values.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal data class AdPreBiddingConfig(
    @SerializedName("iir") val iirEnabled: ConfigFlag? = ConfigFlag.IIR_DEFAULT,
    @SerializedName("await") val awaitBeforeShow: ConfigFlag? = ConfigFlag.AWAIT_DEFAULT,
)
