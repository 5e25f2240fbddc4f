/*
 * Response to a purchase check: a success flag, false by default, and an optional
 * adjust_iap_token.
 */
package pellevan.saykit.feature.purchase.checker

import com.google.gson.annotations.SerializedName

class PurchaseCheckerResponseDto(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("adjust_iap_token") val adjustIapToken: String? = null,
) {
    override fun toString(): String =
        "PurchaseCheckerResponseDto(success=$success, adjustIapToken=$adjustIapToken)"
}
