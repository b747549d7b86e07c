/*
 * Holds the fields returned for a registered receipt, all optional with defaults, and converts
 * them to and from a JSON string through a plain Moshi instance.
 */
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import sk.galmelia.ekasalib.model.req.TaxSummaryItem

@JsonClass(generateAdapter = true)
data class RegisterReceiptResp(
    val receiptId: String? = null,
    val okp: String? = null,
    val receiptData: String? = null,
    val printError: Boolean = false,
    val registrationId: String? = null,
    val createDate: String? = null,
    val vatSummary: Map<String, TaxSummaryItem>? = null,
) {
    fun toJsonString(): String = moshi.adapter(RegisterReceiptResp::class.java).toJson(this)

    companion object {
        // Built lazily once; no custom adapters are added, so only types Moshi already handles can
        // be used.
        private val moshi by lazy {
            Moshi.Builder().build()
        }

        // Properties missing from the JSON take their defaults, so an empty object yields nulls
        // and printError false.
        fun fromJsonString(json: String): RegisterReceiptResp? = moshi.adapter(RegisterReceiptResp::class.java).fromJson(json)
    }
}
