/*
 * Serializable discount with an optional code and description and a required integer amount.
 */
package co.braveno.epos.models.common

import kotlinx.serialization.Serializable

@Serializable
data class DiscountItem(
    val code: String?,
    val description: String?,
    val amount: Int
)
