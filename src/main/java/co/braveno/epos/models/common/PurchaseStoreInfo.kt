package co.braveno.epos.models.common

import kotlinx.serialization.Serializable

/**
 * Contains information regarding the store where the purchase was made.
 *
 * @property registeredName The legal name under which the business is registered.
 * @property registeredNumber The unique registration number assigned to the business.
 * @property registeredAddress The official address under which the business is legally registered.
 * @property storeName The name of the specific store or branch.
 * @property tradingAddress The address from which the store is currently operating.
 * @property vatNumber The VAT number of the store.
 * @property country The country where the store is located.
 */
@Serializable
data class PurchaseStoreInfo(
    val registeredName: String? = null,
    val registeredNumber: String? = null,
    val registeredAddress: String? = null,
    val storeName: String? = null,
    val tradingAddress: String? = null,
    val vatNumber: String? = null,
    val country: String? = null
) {
    /**
     * Every field is replaced by one fixed marker, so logging or printing this object never shows
     * the business names, registration number, addresses or VAT number. The generated data class
     * output would list all seven values, and the serializer still writes them in full.
     */
    override fun toString(): String {
        return "PurchaseStoreInfo(<redacted>)"
    }
}
