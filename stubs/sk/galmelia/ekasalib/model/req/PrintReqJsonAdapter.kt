// Stands in for the adapter moshi-kotlin-codegen generates for PrintReq (written by hand in the
// style of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PrintReqJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PrintReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("htmlData", "roll", "receiptJson")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "htmlData")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "roll")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "receiptJson")

    @Volatile
    private var constructorRef: Constructor<PrintReq>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("PrintReq").append(')') }

    override fun fromJson(reader: JsonReader): PrintReq {
        var htmlData: String? = null
        var roll: Boolean? = false
        var receiptJson: String? = null
        // Bit 1 (roll) and bit 2 (receiptJson) stay set while their defaults apply.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> htmlData = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("htmlData", "htmlData", reader)
                1 -> {
                    roll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roll", "roll", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    receiptJson = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffff9.toInt()) {
            return PrintReq(
                htmlData = htmlData ?: throw Util.missingProperty("htmlData", "htmlData", reader),
                roll = roll!!,
                receiptJson = receiptJson
            )
        } else {
            val localConstructor: Constructor<PrintReq> = this.constructorRef ?:
                PrintReq::class.java.getDeclaredConstructor(String::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                htmlData ?: throw Util.missingProperty("htmlData", "htmlData", reader),
                roll,
                receiptJson,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PrintReq?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("htmlData")
        stringAdapter.toJson(writer, value_.htmlData)
        writer.name("roll")
        booleanAdapter.toJson(writer, value_.roll)
        writer.name("receiptJson")
        nullableStringAdapter.toJson(writer, value_.receiptJson)
        writer.endObject()
    }
}
