// Stands in for the adapter moshi-kotlin-codegen generates for RegistrationData (written by hand
// in the style of the checked-in generated adapters; kapt is not used in this build). Needs a
// Moshi with LocalDateTimeJsonAdapter.
package sk.galmelia.ekasalib.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.LocalDateTime

class RegistrationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegistrationData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("index", "createDate", "sent",
        "requestJson", "responseJson")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "index")

    private val localDateTimeAdapter: JsonAdapter<LocalDateTime> =
        moshi.adapter(LocalDateTime::class.java, emptySet(), "createDate")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "sent")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "requestJson")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RegistrationData").append(')') }

    override fun fromJson(reader: JsonReader): RegistrationData {
        var index: Int? = null
        var createDate: LocalDateTime? = null
        var sent: Boolean? = null
        var requestJson: String? = null
        var responseJson: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
                1 -> createDate = localDateTimeAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("createDate", "createDate", reader)
                2 -> sent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sent", "sent", reader)
                3 -> requestJson = nullableStringAdapter.fromJson(reader)
                4 -> responseJson = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegistrationData(
            index = index ?: throw Util.missingProperty("index", "index", reader),
            createDate = createDate ?: throw Util.missingProperty("createDate", "createDate", reader),
            sent = sent ?: throw Util.missingProperty("sent", "sent", reader),
            requestJson = requestJson,
            responseJson = responseJson
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegistrationData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("createDate")
        localDateTimeAdapter.toJson(writer, value_.createDate)
        writer.name("sent")
        booleanAdapter.toJson(writer, value_.sent)
        writer.name("requestJson")
        nullableStringAdapter.toJson(writer, value_.requestJson)
        writer.name("responseJson")
        nullableStringAdapter.toJson(writer, value_.responseJson)
        writer.endObject()
    }
}
