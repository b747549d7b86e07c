// Stands in for the adapter moshi-kotlin-codegen generates for ItemData (written by hand in the
// style of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ItemData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "itemType", "quantity",
        "vatRate", "price", "itemTotal", "vatIncluded", "referenceReceiptId", "voucherNumber",
        "sellerId", "specialRegulation", "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val itemTypeAdapter: JsonAdapter<ItemType> = moshi.adapter(ItemType::class.java,
        emptySet(), "itemType")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "vatIncluded")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "referenceReceiptId")

    private val nullableSpecialRegulationTypeAdapter: JsonAdapter<SpecialRegulationType?> =
        moshi.adapter(SpecialRegulationType::class.java, emptySet(), "specialRegulation")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("ItemData").append(')') }

    override fun fromJson(reader: JsonReader): ItemData {
        var name: String? = null
        var itemType: ItemType? = null
        var quantity: String? = null
        var vatRate: String? = null
        var price: String? = null
        var itemTotal: String? = null
        var vatIncluded: Boolean? = null
        var referenceReceiptId: String? = null
        var voucherNumber: String? = null
        var sellerId: String? = null
        var specialRegulation: SpecialRegulationType? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> itemType = itemTypeAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("itemType", "itemType", reader)
                2 -> quantity = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("quantity", "quantity", reader)
                3 -> vatRate = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("vatRate", "vatRate", reader)
                4 -> price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
                5 -> itemTotal = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("itemTotal", "itemTotal", reader)
                6 -> vatIncluded = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("vatIncluded", "vatIncluded", reader)
                7 -> referenceReceiptId = nullableStringAdapter.fromJson(reader)
                8 -> voucherNumber = nullableStringAdapter.fromJson(reader)
                9 -> sellerId = nullableStringAdapter.fromJson(reader)
                10 -> specialRegulation = nullableSpecialRegulationTypeAdapter.fromJson(reader)
                11 -> description = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ItemData(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
            quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", reader),
            vatRate = vatRate ?: throw Util.missingProperty("vatRate", "vatRate", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader),
            itemTotal = itemTotal ?: throw Util.missingProperty("itemTotal", "itemTotal", reader),
            vatIncluded = vatIncluded ?: throw Util.missingProperty("vatIncluded", "vatIncluded", reader),
            referenceReceiptId = referenceReceiptId,
            voucherNumber = voucherNumber,
            sellerId = sellerId,
            specialRegulation = specialRegulation,
            description = description
        )
    }

    override fun toJson(writer: JsonWriter, value_: ItemData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("itemType")
        itemTypeAdapter.toJson(writer, value_.itemType)
        writer.name("quantity")
        stringAdapter.toJson(writer, value_.quantity)
        writer.name("vatRate")
        stringAdapter.toJson(writer, value_.vatRate)
        writer.name("price")
        stringAdapter.toJson(writer, value_.price)
        writer.name("itemTotal")
        stringAdapter.toJson(writer, value_.itemTotal)
        writer.name("vatIncluded")
        booleanAdapter.toJson(writer, value_.vatIncluded)
        writer.name("referenceReceiptId")
        nullableStringAdapter.toJson(writer, value_.referenceReceiptId)
        writer.name("voucherNumber")
        nullableStringAdapter.toJson(writer, value_.voucherNumber)
        writer.name("sellerId")
        nullableStringAdapter.toJson(writer, value_.sellerId)
        writer.name("specialRegulation")
        nullableSpecialRegulationTypeAdapter.toJson(writer, value_.specialRegulation)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
