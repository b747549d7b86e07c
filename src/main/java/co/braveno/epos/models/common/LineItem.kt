/*
 * Holds one purchase line: a product, its line type, a fractional quantity and whole-number
 * amounts.
 */
package co.braveno.epos.models.common

import kotlinx.serialization.Serializable

/**
 * Product and PurchaseLineTypeEnum must be serializable too; a null lineTaxAmount is allowed.
 */
@Serializable
data class LineItem(
    val product: Product,
    val purchaseLineType: PurchaseLineTypeEnum,
    val quantity: Double,
    val lineDiscountAmount: Int,
    val lineTaxAmount: Int?,
    val lineTotalAmount: Int
)
