/*
 * A filter for reading registration history, converted to and from JSON by one lazily built Moshi
 * instance shared by all instances.
 */
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.time.LocalDateTime
import sk.galmelia.ekasalib.utils.LocalDateTimeJsonAdapter

@JsonClass(generateAdapter = true)
data class ReadRegistrationHistoryReq(
  val limit: Int = 0,
  val startDate: LocalDateTime? = null,
  val endDate: LocalDateTime? = null,
  val startIndex: Int? = null,
  val endIndex: Int? = null,
  val unsentOnly: Boolean = false
) {
  fun toJsonString(): String {
    return moshi
      .adapter(ReadRegistrationHistoryReq::class.java)
      .toJson(this)
  }

  companion object {
    /**
     * The startDate and endDate fields rely on the added LocalDateTimeJsonAdapter, since Moshi has
     * no built-in adapter for that type. Omitted fields take the constructor defaults, such as
     * limit 0 and unsentOnly false.
     */
    private val moshi: Moshi by lazy { Moshi.Builder().add(LocalDateTimeJsonAdapter()).build() }
    fun fromJsonString(json: String): ReadRegistrationHistoryReq? {
      return moshi
        .adapter(ReadRegistrationHistoryReq::class.java)
        .fromJson(json)
    }
  }
}
