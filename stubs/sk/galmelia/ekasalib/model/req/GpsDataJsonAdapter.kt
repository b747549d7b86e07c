// Stands in for the adapter moshi-kotlin-codegen generates for GpsData (written by hand in the style
// of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GpsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GpsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("axisX", "axisY")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "axisX")

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("GpsData").append(')') }

    override fun fromJson(reader: JsonReader): GpsData {
        var axisX: String? = null
        var axisY: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> axisX = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("axisX", "axisX", reader)
                1 -> axisY = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("axisY", "axisY", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GpsData(
            axisX = axisX ?: throw Util.missingProperty("axisX", "axisX", reader),
            axisY = axisY ?: throw Util.missingProperty("axisY", "axisY", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GpsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("axisX")
        stringAdapter.toJson(writer, value_.axisX)
        writer.name("axisY")
        stringAdapter.toJson(writer, value_.axisY)
        writer.endObject()
    }
}
