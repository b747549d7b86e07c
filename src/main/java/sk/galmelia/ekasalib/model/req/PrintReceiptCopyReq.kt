/*
 * A request holding an optional id, converted to and from JSON by a Moshi instance that is built
 * on first use and shared by all instances.
 */
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class PrintReceiptCopyReq(
  val id: String?
) {
  fun toJsonString(): String {
    return moshi
      .adapter(PrintReceiptCopyReq::class.java)
      .toJson(this)
  }

  companion object {
    private val moshi: Moshi by lazy { Moshi.Builder().build() }
    /**
     * This returns null when the text is the JSON literal null.
     */
    fun fromJsonString(json: String): PrintReceiptCopyReq? {
      return moshi
        .adapter(PrintReceiptCopyReq::class.java)
        .fromJson(json)
    }
  }
}
