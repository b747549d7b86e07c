// Stands in for the adapter moshi-kotlin-codegen generates for PrintReceiptCopyReq (written by
// hand in the style of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PrintReceiptCopyReqJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PrintReceiptCopyReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "id")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("PrintReceiptCopyReq").append(')') }

    override fun fromJson(reader: JsonReader): PrintReceiptCopyReq {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PrintReceiptCopyReq(
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: PrintReceiptCopyReq?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
