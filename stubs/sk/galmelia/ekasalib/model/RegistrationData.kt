// Stands in for the eKasa client library's RegistrationData (one registration kept by the eKasa
// app: read back by history and retrieve requests). The program only shows it as JSON, so this
// holds the plain record: its index, when it was made, whether it was sent, request and response.
package sk.galmelia.ekasalib.model

import com.squareup.moshi.JsonClass
import java.time.LocalDateTime

@JsonClass(generateAdapter = true)
data class RegistrationData(
    val index: Int,
    val createDate: LocalDateTime,
    val sent: Boolean,
    val requestJson: String?,
    val responseJson: String?,
)
