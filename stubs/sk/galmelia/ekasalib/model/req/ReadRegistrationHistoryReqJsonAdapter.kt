// Stands in for the adapter moshi-kotlin-codegen generates for ReadRegistrationHistoryReq (written
// by hand in the style of the checked-in generated adapters; kapt is not used in this build).
// Needs a Moshi with LocalDateTimeJsonAdapter.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.LocalDateTime

class ReadRegistrationHistoryReqJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReadRegistrationHistoryReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("limit", "startDate", "endDate",
        "startIndex", "endIndex", "unsentOnly")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "limit")

    private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDateTime?> =
        moshi.adapter(LocalDateTime::class.java, emptySet(), "startDate")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "startIndex")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "unsentOnly")

    @Volatile
    private var constructorRef: Constructor<ReadRegistrationHistoryReq>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ReadRegistrationHistoryReq").append(')') }

    override fun fromJson(reader: JsonReader): ReadRegistrationHistoryReq {
        var limit: Int? = 0
        var startDate: LocalDateTime? = null
        var endDate: LocalDateTime? = null
        var startIndex: Int? = null
        var endIndex: Int? = null
        var unsentOnly: Boolean? = false
        // Every property has a default; bit n stays set while property n is absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    startDate = nullableLocalDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    endDate = nullableLocalDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    startIndex = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    endIndex = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    unsentOnly = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("unsentOnly", "unsentOnly", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xffffffc0.toInt()) {
            return ReadRegistrationHistoryReq(
                limit = limit!!,
                startDate = startDate,
                endDate = endDate,
                startIndex = startIndex,
                endIndex = endIndex,
                unsentOnly = unsentOnly!!
            )
        } else {
            val localConstructor: Constructor<ReadRegistrationHistoryReq> = this.constructorRef ?:
                ReadRegistrationHistoryReq::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    LocalDateTime::class.java, LocalDateTime::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                limit,
                startDate,
                endDate,
                startIndex,
                endIndex,
                unsentOnly,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReadRegistrationHistoryReq?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("limit")
        intAdapter.toJson(writer, value_.limit)
        writer.name("startDate")
        nullableLocalDateTimeAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        nullableLocalDateTimeAdapter.toJson(writer, value_.endDate)
        writer.name("startIndex")
        nullableIntAdapter.toJson(writer, value_.startIndex)
        writer.name("endIndex")
        nullableIntAdapter.toJson(writer, value_.endIndex)
        writer.name("unsentOnly")
        booleanAdapter.toJson(writer, value_.unsentOnly)
        writer.endObject()
    }
}
