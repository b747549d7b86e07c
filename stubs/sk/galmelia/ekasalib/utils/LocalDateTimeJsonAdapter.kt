// Stands in for the eKasa client library's LocalDateTimeJsonAdapter: Moshi adapter methods that
// carry java.time.LocalDateTime as ISO-8601 local date-time text, e.g. 2024-03-01T10:15:00.
package sk.galmelia.ekasalib.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeJsonAdapter {
    @ToJson
    fun toJson(value: LocalDateTime): String = value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    @FromJson
    fun fromJson(value: String): LocalDateTime = LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
}
