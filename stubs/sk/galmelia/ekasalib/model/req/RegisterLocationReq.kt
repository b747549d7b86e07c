// Stands in for the eKasa client library's RegisterLocationReq (the request that registers where
// a portable cash register is used: by address, GPS or free text), in the 5-argument order the
// fiscalization provider calls; toJsonString() gives the request JSON sent to the eKasa app.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class RegisterLocationReq(
    val locationType: LocationRequestType,
    val gps: GpsData?,
    val physicalAddress: PhysicalAddressData?,
    val other: String?,
    val cashRegisterCode: String?,
) {
    fun toJsonString(): String = moshi.adapter(RegisterLocationReq::class.java).toJson(this)

    companion object {
        private val moshi: Moshi by lazy { Moshi.Builder().build() }
    }
}
