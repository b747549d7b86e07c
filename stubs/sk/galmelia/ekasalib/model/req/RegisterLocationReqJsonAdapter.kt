// Stands in for the adapter moshi-kotlin-codegen generates for RegisterLocationReq (written by
// hand in the style of the checked-in generated adapters; kapt is not used in this build).
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterLocationReqJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterLocationReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("locationType", "gps",
        "physicalAddress", "other", "cashRegisterCode")

    private val locationRequestTypeAdapter: JsonAdapter<LocationRequestType> =
        moshi.adapter(LocationRequestType::class.java, emptySet(), "locationType")

    private val nullableGpsDataAdapter: JsonAdapter<GpsData?> = moshi.adapter(GpsData::class.java,
        emptySet(), "gps")

    private val nullablePhysicalAddressDataAdapter: JsonAdapter<PhysicalAddressData?> =
        moshi.adapter(PhysicalAddressData::class.java, emptySet(), "physicalAddress")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "other")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RegisterLocationReq").append(')') }

    override fun fromJson(reader: JsonReader): RegisterLocationReq {
        var locationType: LocationRequestType? = null
        var gps: GpsData? = null
        var physicalAddress: PhysicalAddressData? = null
        var other: String? = null
        var cashRegisterCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> locationType = locationRequestTypeAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("locationType", "locationType", reader)
                1 -> gps = nullableGpsDataAdapter.fromJson(reader)
                2 -> physicalAddress = nullablePhysicalAddressDataAdapter.fromJson(reader)
                3 -> other = nullableStringAdapter.fromJson(reader)
                4 -> cashRegisterCode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegisterLocationReq(
            locationType = locationType ?: throw Util.missingProperty("locationType", "locationType", reader),
            gps = gps,
            physicalAddress = physicalAddress,
            other = other,
            cashRegisterCode = cashRegisterCode
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegisterLocationReq?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locationType")
        locationRequestTypeAdapter.toJson(writer, value_.locationType)
        writer.name("gps")
        nullableGpsDataAdapter.toJson(writer, value_.gps)
        writer.name("physicalAddress")
        nullablePhysicalAddressDataAdapter.toJson(writer, value_.physicalAddress)
        writer.name("other")
        nullableStringAdapter.toJson(writer, value_.other)
        writer.name("cashRegisterCode")
        nullableStringAdapter.toJson(writer, value_.cashRegisterCode)
        writer.endObject()
    }
}
