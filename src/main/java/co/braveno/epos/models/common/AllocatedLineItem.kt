/*
 * Serializable allocation for one external product: a fractional quantity, an integer line total
 * and an optional integer tax.
 */
package co.braveno.epos.models.common

import kotlinx.serialization.Serializable

@Serializable
data class AllocatedLineItem(
    val externalProductId : String,
    val allocatedQuantity: Double,
    val allocatedLineTotal: Int,
    val allocatedTax : Int?
)
