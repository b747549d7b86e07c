// Stands in for the eKasa client library's PrintUnsentReqistrationReq (sic; the request to print
// the registrations not yet sent). The program builds it with no arguments and sends its JSON, an
// empty object.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
class PrintUnsentReqistrationReq {
    fun toJsonString(): String = moshi.adapter(PrintUnsentReqistrationReq::class.java).toJson(this)

    companion object {
        private val moshi: Moshi by lazy { Moshi.Builder().build() }
    }
}
