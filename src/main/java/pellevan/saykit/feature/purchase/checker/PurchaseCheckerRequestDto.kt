/*
 * Request body for a purchase check, with JSON field names set through Gson's SerializedName.
 */
package pellevan.saykit.feature.purchase.checker

import com.google.gson.annotations.SerializedName

class PurchaseCheckerRequestDto(
    @SerializedName("price") val price: Float = 0f,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
) {
    /**
     * Prints all three fields.
     */
    override fun toString(): String =
        "PurchaseCheckerRequestDto(price=$price, currency=$currency, transactionId=$transactionId)"
}
