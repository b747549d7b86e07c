// Stands in for the adapter moshi-kotlin-codegen generates for RegisterReceiptReq (written by
// hand in the style of the checked-in generated adapters; kapt is not used in this build). Needs a
// Moshi with LocalDateTimeJsonAdapter.
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalDateTime
import sk.galmelia.ekasalib.model.ItemData

class RegisterReceiptReqJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterReceiptReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("receiptType", "amount", "isPaper",
        "items", "payments", "originalInvoice", "paperInvoiceNumber", "paperInvoiceDate", "customerId",
        "customerIdType", "discountText", "headerText", "footerText", "email")

    private val receiptTypeAdapter: JsonAdapter<ReceiptType> = moshi.adapter(ReceiptType::class.java,
        emptySet(), "receiptType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "amount")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isPaper")

    private val listOfItemDataAdapter: JsonAdapter<List<ItemData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ItemData::class.java), emptySet(), "items")

    private val listOfPaymentItemAdapter: JsonAdapter<List<PaymentItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PaymentItem::class.java), emptySet(),
            "payments")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "originalInvoice")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "paperInvoiceNumber")

    private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDateTime?> =
        moshi.adapter(LocalDateTime::class.java, emptySet(), "paperInvoiceDate")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RegisterReceiptReq").append(')') }

    override fun fromJson(reader: JsonReader): RegisterReceiptReq {
        var receiptType: ReceiptType? = null
        var amount: String? = null
        var isPaper: Boolean? = null
        var items: List<ItemData>? = null
        var payments: List<PaymentItem>? = null
        var originalInvoice: String? = null
        var paperInvoiceNumber: Long? = null
        var paperInvoiceDate: LocalDateTime? = null
        var customerId: String? = null
        var customerIdType: String? = null
        var discountText: String? = null
        var headerText: String? = null
        var footerText: String? = null
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> receiptType = receiptTypeAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("receiptType", "receiptType", reader)
                1 -> amount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount", reader)
                2 -> isPaper = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("isPaper", "isPaper", reader)
                3 -> items = listOfItemDataAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("items", "items", reader)
                4 -> payments = listOfPaymentItemAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("payments", "payments", reader)
                5 -> originalInvoice = nullableStringAdapter.fromJson(reader)
                6 -> paperInvoiceNumber = nullableLongAdapter.fromJson(reader)
                7 -> paperInvoiceDate = nullableLocalDateTimeAdapter.fromJson(reader)
                8 -> customerId = nullableStringAdapter.fromJson(reader)
                9 -> customerIdType = nullableStringAdapter.fromJson(reader)
                10 -> discountText = nullableStringAdapter.fromJson(reader)
                11 -> headerText = nullableStringAdapter.fromJson(reader)
                12 -> footerText = nullableStringAdapter.fromJson(reader)
                13 -> email = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegisterReceiptReq(
            receiptType = receiptType ?: throw Util.missingProperty("receiptType", "receiptType", reader),
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
            isPaper = isPaper ?: throw Util.missingProperty("isPaper", "isPaper", reader),
            items = items ?: throw Util.missingProperty("items", "items", reader),
            payments = payments ?: throw Util.missingProperty("payments", "payments", reader),
            originalInvoice = originalInvoice,
            paperInvoiceNumber = paperInvoiceNumber,
            paperInvoiceDate = paperInvoiceDate,
            customerId = customerId,
            customerIdType = customerIdType,
            discountText = discountText,
            headerText = headerText,
            footerText = footerText,
            email = email
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegisterReceiptReq?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("receiptType")
        receiptTypeAdapter.toJson(writer, value_.receiptType)
        writer.name("amount")
        stringAdapter.toJson(writer, value_.amount)
        writer.name("isPaper")
        booleanAdapter.toJson(writer, value_.isPaper)
        writer.name("items")
        listOfItemDataAdapter.toJson(writer, value_.items)
        writer.name("payments")
        listOfPaymentItemAdapter.toJson(writer, value_.payments)
        writer.name("originalInvoice")
        nullableStringAdapter.toJson(writer, value_.originalInvoice)
        writer.name("paperInvoiceNumber")
        nullableLongAdapter.toJson(writer, value_.paperInvoiceNumber)
        writer.name("paperInvoiceDate")
        nullableLocalDateTimeAdapter.toJson(writer, value_.paperInvoiceDate)
        writer.name("customerId")
        nullableStringAdapter.toJson(writer, value_.customerId)
        writer.name("customerIdType")
        nullableStringAdapter.toJson(writer, value_.customerIdType)
        writer.name("discountText")
        nullableStringAdapter.toJson(writer, value_.discountText)
        writer.name("headerText")
        nullableStringAdapter.toJson(writer, value_.headerText)
        writer.name("footerText")
        nullableStringAdapter.toJson(writer, value_.footerText)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
