// Stands in for the adapter moshi-kotlin-codegen generates for ReadRegistrationHistoryResp
// (written by hand in the style of the checked-in generated adapters; kapt is not used in this
// build).
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import sk.galmelia.ekasalib.model.RegistrationData

class ReadRegistrationHistoryRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReadRegistrationHistoryResp>() {
    private val options: JsonReader.Options = JsonReader.Options.of("registrations")

    private val listOfRegistrationDataAdapter: JsonAdapter<List<RegistrationData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RegistrationData::class.java),
            emptySet(), "registrations")

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("ReadRegistrationHistoryResp").append(')') }

    override fun fromJson(reader: JsonReader): ReadRegistrationHistoryResp {
        var registrations: List<RegistrationData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> registrations = listOfRegistrationDataAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("registrations", "registrations", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReadRegistrationHistoryResp(
            registrations = registrations ?:
                throw Util.missingProperty("registrations", "registrations", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReadRegistrationHistoryResp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("registrations")
        listOfRegistrationDataAdapter.toJson(writer, value_.registrations)
        writer.endObject()
    }
}
