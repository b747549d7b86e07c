// Stands in for the eKasa client library's RegisterReceiptReq (the request that registers a
// receipt, deposit or withdrawal with the eKasa app), in the 14-argument order the fiscalization
// provider calls; toJsonString() gives the request JSON sent to the app.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.time.LocalDateTime
import sk.galmelia.ekasalib.model.ItemData
import sk.galmelia.ekasalib.utils.LocalDateTimeJsonAdapter

@JsonClass(generateAdapter = true)
data class RegisterReceiptReq(
    val receiptType: ReceiptType,
    val amount: String,
    val isPaper: Boolean,
    val items: List<ItemData>,
    val payments: List<PaymentItem>,
    val originalInvoice: String?,
    val paperInvoiceNumber: Long?,
    val paperInvoiceDate: LocalDateTime?,
    val customerId: String?,
    val customerIdType: String?,
    val discountText: String?,
    val headerText: String?,
    val footerText: String?,
    val email: String?,
) {
    fun toJsonString(): String = moshi.adapter(RegisterReceiptReq::class.java).toJson(this)

    companion object {
        private val moshi: Moshi by lazy { Moshi.Builder().add(LocalDateTimeJsonAdapter()).build() }
    }
}
