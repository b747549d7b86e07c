// Stands in for the adapter moshi-kotlin-codegen generates for RetrieveRequestResp (written by
// hand in the style of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import sk.galmelia.ekasalib.model.RegistrationData

class RetrieveRequestRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RetrieveRequestResp>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val registrationDataAdapter: JsonAdapter<RegistrationData> =
        moshi.adapter(RegistrationData::class.java, emptySet(), "data")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RetrieveRequestResp").append(')') }

    override fun fromJson(reader: JsonReader): RetrieveRequestResp {
        var data: RegistrationData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = registrationDataAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("data", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RetrieveRequestResp(
            data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RetrieveRequestResp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        registrationDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
