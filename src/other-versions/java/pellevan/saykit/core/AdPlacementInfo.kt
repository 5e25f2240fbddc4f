/*
 * Holds one ad placement's place, group, status and type as read by Gson, each optional.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal class AdPlacementInfo(
    @SerializedName("place") val place: String? = null,
    @SerializedName("group") val group: String? = null,
    @SerializedName("status") val status: PlacementStatus? = null,
    @SerializedName("type") val type: String? = null,
)
