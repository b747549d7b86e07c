// Stands in for the eKasa client library's ItemData (one receipt line of a RegisterReceiptReq), in
// the 12-argument order the fiscalization provider calls.
package sk.galmelia.ekasalib.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItemData(
    val name: String,
    val itemType: ItemType,
    val quantity: String,
    val vatRate: String,
    val price: String,
    val itemTotal: String,
    val vatIncluded: Boolean,
    val referenceReceiptId: String?,
    val voucherNumber: String?,
    val sellerId: String?,
    val specialRegulation: SpecialRegulationType?,
    val description: String?,
)
