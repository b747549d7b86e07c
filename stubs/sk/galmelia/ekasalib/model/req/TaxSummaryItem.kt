// Stands in for the eKasa client library's TaxSummaryItem (one entry of a registered receipt's
// vatSummary map, keyed by VAT rate: the tax base and the VAT at that rate).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaxSummaryItem(
    val taxBase: String?,
    val taxAmount: String?,
)
