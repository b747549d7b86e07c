// Stands in for the eKasa client library's GpsData (a location given by GPS coordinates as text).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GpsData(
    val axisX: String,
    val axisY: String,
)
