/*
 * Converts RegisterReceiptResp objects to and from JSON objects with seven named fields, using
 * Moshi. When reading, it walks the object once and matches each name against a fixed options
 * list. It decodes each value with one of three delegate adapters built from the supplied Moshi
 * and records in a bit mask which fields appeared. When writing, it emits all seven names in one
 * fixed order. A reflected constructor that fills in defaults is looked up only when needed and
 * cached in a volatile field shared by every read.
 */
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import sk.galmelia.ekasalib.model.req.TaxSummaryItem

class RegisterReceiptRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterReceiptResp>() {
    /**
     * Each name's index here is its case number in fromJson and its mask bit. For example,
     * receiptId is index 0 with bit 0x1, and vatSummary is index 6 with bit 0x40, so the order
     * must stay aligned with both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("receiptId", "okp", "receiptData",
        "printError", "registrationId", "createDate", "vatSummary")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "receiptId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "printError")

    private val nullableMapOfStringTaxSummaryItemAdapter:
            JsonAdapter<Map<String, TaxSummaryItem>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            TaxSummaryItem::class.java), emptySet(), "vatSummary")

    /**
     * Volatile so that a constructor stored by one thread is seen by others. Two threads reading
     * at the same time may each look it up once and store equivalent results.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterReceiptResp>? = null

    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("RegisterReceiptResp").append(')')
        }

    override fun fromJson(reader: JsonReader): RegisterReceiptResp {
        var receiptId: String? = null
        var okp: String? = null
        var receiptData: String? = null
        // False is only a placeholder. If the name is absent, bit 0x8 stays set and the
        // constructor's own default for printError is used instead.
        var printError: Boolean? = false
        var registrationId: String? = null
        var createDate: String? = null
        var vatSummary: Map<String, TaxSummaryItem>? = null
        // Starts with all bits set, and reading a field clears its bit. Any of the low seven bits
        // still set marks a field absent from the JSON. A field given as explicit JSON null still
        // clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    receiptId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    okp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    receiptData = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    printError = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "printError",
                        "printError", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    registrationId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    createDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    vatSummary = nullableMapOfStringTaxSummaryItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                -1 -> {
                    // For an unknown name, selectName returns -1 without consuming anything, so
                    // both the name and its value are skipped to keep the reader positioned on the
                    // next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 means all seven low bits were cleared, so every field was present and no
        // defaults are needed. Example: JSON holding only receiptId and printError leaves mask0 at
        // 0xfffffff6, so the else branch runs.
        if (mask0 == 0xffffff80.toInt()) {
            return RegisterReceiptResp(
                receiptId = receiptId,
                okp = okp,
                receiptData = receiptData,
                printError = printError!!,
                registrationId = registrationId,
                createDate = createDate,
                vatSummary = vatSummary
            )
        } else {
            val localConstructor: Constructor<RegisterReceiptResp> = run {
                var tempConstructor = constructorRef
                if (tempConstructor == null) {
                    // The extra Int parameter receives mask0, and the constructor fills a default
                    // for each field whose bit is set. The final marker parameter, passed as null,
                    // distinguishes this signature from the primary constructor.
                    tempConstructor =
                        RegisterReceiptResp::class.java.getDeclaredConstructor(
                                String::class.java, String::class.java, String::class.java,
                                Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                                Map::class.java, Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
                }
                tempConstructor
            }
            return localConstructor.newInstance(
                receiptId,
                okp,
                receiptData,
                printError,
                registrationId,
                createDate,
                vatSummary,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RegisterReceiptResp?
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven properties are written on every call, in options order, including null values.
        writer.beginObject()
        writer.name("receiptId")
        nullableStringAdapter.toJson(writer, value_.receiptId)
        writer.name("okp")
        nullableStringAdapter.toJson(writer, value_.okp)
        writer.name("receiptData")
        nullableStringAdapter.toJson(writer, value_.receiptData)
        writer.name("printError")
        booleanAdapter.toJson(writer, value_.printError)
        writer.name("registrationId")
        nullableStringAdapter.toJson(writer, value_.registrationId)
        writer.name("createDate")
        nullableStringAdapter.toJson(writer, value_.createDate)
        writer.name("vatSummary")
        nullableMapOfStringTaxSummaryItemAdapter.toJson(writer, value_.vatSummary)
        writer.endObject()
    }

}
