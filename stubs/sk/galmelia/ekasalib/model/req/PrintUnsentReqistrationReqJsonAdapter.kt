// Stands in for the adapter moshi-kotlin-codegen generates for PrintUnsentReqistrationReq
// (written by hand in the style of the checked-in generated adapters; kapt is not used in this
// build). The class has no properties, so the object is empty.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("UNUSED_PARAMETER")
class PrintUnsentReqistrationReqJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PrintUnsentReqistrationReq>() {
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("PrintUnsentReqistrationReq").append(')') }

    override fun fromJson(reader: JsonReader): PrintUnsentReqistrationReq {
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
        reader.endObject()
        return PrintUnsentReqistrationReq()
    }

    override fun toJson(writer: JsonWriter, value_: PrintUnsentReqistrationReq?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
