package co.braveno.epos.models.common

import kotlinx.serialization.Serializable

/**
 * Purchase data information.
 * @property lineItems list of line items
 * @property discountItems list of discount items
 * @property receiptNumber receipt number
 * @property purchaseStoreInfo purchase store information
 */
@Serializable
data class PurchaseData(
    val lineItems: List<LineItem>,
    val discountItems: List<DiscountItem>,
    val receiptNumber: String? = null,
    val purchaseStoreInfo: PurchaseStoreInfo? = null,
) {
    // purchaseStoreInfo is left out of the string form
    override fun toString(): String =
        "PurchaseData(lineItems=" + lineItems + ", discountItems=" + discountItems + ", receiptNumber=" +
            receiptNumber + ")"
}
