/*
 * Wraps one RegistrationData value and converts it to and from a JSON string through one Moshi
 * instance that also has LocalDateTimeJsonAdapter registered.
 */
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import sk.galmelia.ekasalib.model.RegistrationData
import sk.galmelia.ekasalib.utils.LocalDateTimeJsonAdapter

@JsonClass(generateAdapter = true)
data class RetrieveRequestResp(
    val data: RegistrationData
) {
    fun toJsonString(): String {
        val adapter = moshi.adapter(RetrieveRequestResp::class.java)
        return adapter.toJson(this)
    }

    companion object {
        /**
         * Built on first use, then shared by toJsonString and fromJsonString.
         */
        private val moshi: Moshi by lazy {
            Moshi.Builder()
                .add(LocalDateTimeJsonAdapter())
                .build()
        }

        /**
         * Returns null for the JSON literal null. Malformed input makes Moshi throw instead.
         */
        fun fromJsonString(json: String): RetrieveRequestResp? {
            val adapter = moshi.adapter(RetrieveRequestResp::class.java)
            return adapter.fromJson(json)
        }
    }
}
