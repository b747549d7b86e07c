// Stands in for the adapter moshi-kotlin-codegen generates for TaxSummaryItem (written by hand in
// the style of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TaxSummaryItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TaxSummaryItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("taxBase", "taxAmount")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "taxBase")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("TaxSummaryItem").append(')') }

    override fun fromJson(reader: JsonReader): TaxSummaryItem {
        var taxBase: String? = null
        var taxAmount: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> taxBase = nullableStringAdapter.fromJson(reader)
                1 -> taxAmount = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TaxSummaryItem(
            taxBase = taxBase,
            taxAmount = taxAmount
        )
    }

    override fun toJson(writer: JsonWriter, value_: TaxSummaryItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("taxBase")
        nullableStringAdapter.toJson(writer, value_.taxBase)
        writer.name("taxAmount")
        nullableStringAdapter.toJson(writer, value_.taxAmount)
        writer.endObject()
    }
}
