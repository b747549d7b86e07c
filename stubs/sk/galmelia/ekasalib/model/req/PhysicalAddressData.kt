// Stands in for the eKasa client library's PhysicalAddressData (a location given by postal
// address); its shape is the one the checked-in PhysicalAddressDataJsonAdapter reads and writes.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PhysicalAddressData(
    val municipality: String,
    val streetName: String,
    val postalCode: String? = null,
    val buildingNumber: String? = null,
    val propertyRegistrationNumber: Int? = null,
)
