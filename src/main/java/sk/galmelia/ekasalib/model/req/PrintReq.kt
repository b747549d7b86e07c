/*
 * A print request carrying HTML, a roll flag and optional receipt JSON, converted to and from JSON
 * by a shared, lazily built Moshi.
 */
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class PrintReq(
  val htmlData: String,
  val roll: Boolean = true,
  val receiptJson: String? = null
) {
  fun toJsonString(): String {
    return moshi
      .adapter(PrintReq::class.java)
      .toJson(this)
  }

  companion object {
    private val moshi: Moshi by lazy { Moshi.Builder().build() }
    /**
     * An absent roll reads as true and an absent receiptJson as null, while a missing htmlData
     * makes parsing throw.
     */
    fun fromJsonString(json: String): PrintReq? {
      return moshi
        .adapter(PrintReq::class.java)
        .fromJson(json)
    }
  }
}
