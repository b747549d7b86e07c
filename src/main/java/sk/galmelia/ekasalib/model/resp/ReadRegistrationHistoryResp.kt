/*
 * Holds the list of registration records and converts it to and from a JSON string with a Moshi
 * instance that also registers LocalDateTimeJsonAdapter.
 */
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import sk.galmelia.ekasalib.model.RegistrationData
import sk.galmelia.ekasalib.utils.LocalDateTimeJsonAdapter

@JsonClass(generateAdapter = true)
data class ReadRegistrationHistoryResp(
    val registrations: List<RegistrationData>,
) {
    fun toJsonString(): String = moshi.adapter(ReadRegistrationHistoryResp::class.java).toJson(this)

    companion object {
        // Built on first use and then shared by toJsonString and fromJsonString.
        private val moshi by lazy {
            Moshi.Builder()
                .add(LocalDateTimeJsonAdapter())
                .build()
        }

        // Returns null for the JSON literal null and throws on malformed input.
        fun fromJsonString(json: String): ReadRegistrationHistoryResp? = moshi.adapter(ReadRegistrationHistoryResp::class.java).fromJson(json)
    }
}
