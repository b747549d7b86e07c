// Stands in for the eKasa client library's PaymentItem (one payment of a RegisterReceiptReq:
// payment name and amount).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentItem(
    val name: String,
    val amount: String,
)
