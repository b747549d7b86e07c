// Stand-in for the ePOS models' Currency and Product (the library is not served).
package co.braveno.epos.models.common

import kotlinx.serialization.Serializable

@Serializable
data class Currency(
    val code: String,
    val numericCode: String,
    val decimals: Int
)

@Serializable
class Product
