/*
 * Converts PhysicalAddressData to and from a JSON object with five fields: municipality and
 * streetName must be present and non-null, while the other three may be absent or null. fromJson
 * collects values into locals and records in mask0 which optional fields appeared. It then builds
 * the object directly, or through a cached reflective constructor that fills defaults for the
 * absent fields.
 */
package sk.galmelia.ekasalib.model.req

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PhysicalAddressDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PhysicalAddressData>() {
  /**
   * The index order here matches the when branches in fromJson, 0 for municipality through 4 for
   * propertyRegistrationNumber, so reordering these names would misroute values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("municipality", "streetName",
      "postalCode", "buildingNumber", "propertyRegistrationNumber")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "municipality")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "postalCode")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "propertyRegistrationNumber")

  /**
   * This is looked up on the first read that lacks an optional field and reused after that;
   * volatile makes a value stored by one thread visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<PhysicalAddressData>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PhysicalAddressData").append(')') }

  override fun fromJson(reader: JsonReader): PhysicalAddressData {
    var municipality: String? = null
    var streetName: String? = null
    var postalCode: String? = null
    var buildingNumber: String? = null
    var propertyRegistrationNumber: Int? = null
    // All bits start set; bits 2, 3 and 4 are cleared when postalCode, buildingNumber and
    // propertyRegistrationNumber appear, even when their value is an explicit null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for a required field fails here; an absent required field fails only
        // after the object ends.
        0 -> municipality = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("municipality", "municipality", reader)
        1 -> streetName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("streetName", "streetName", reader)
        2 -> {
          postalCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          buildingNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          propertyRegistrationNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 has every bit set except 2, 3 and 4, so this holds only when all three optional
    // fields were read and no defaults are needed.
    if (mask0 == 0xffffffe3.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return PhysicalAddressData(
        municipality = municipality ?: throw Util.missingProperty("municipality", "municipality", reader),
        streetName = streetName ?: throw Util.missingProperty("streetName", "streetName", reader),
        postalCode = postalCode,
        buildingNumber = buildingNumber,
        propertyRegistrationNumber = propertyRegistrationNumber
      )
    } else {
      // For example, JSON with only municipality, streetName and postalCode leaves mask0 at
      // 0xfffffffb; bits 3 and 4 still set tell the Kotlin default-arguments constructor to use
      // the declared defaults for buildingNumber and propertyRegistrationNumber.
      val localConstructor: Constructor<PhysicalAddressData> = this.constructorRef ?:
          PhysicalAddressData::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      return localConstructor.newInstance(
          municipality ?: throw Util.missingProperty("municipality", "municipality", reader),
          streetName ?: throw Util.missingProperty("streetName", "streetName", reader),
          postalCode,
          buildingNumber,
          propertyRegistrationNumber,
          mask0,
          null
      )
    }
  }

  /**
   * All five names are written in a fixed order; under Moshi's default writer settings, a null
   * value is dropped together with its name.
   */
  override fun toJson(writer: JsonWriter, value: PhysicalAddressData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("municipality")
    stringAdapter.toJson(writer, value.municipality)
    writer.name("streetName")
    stringAdapter.toJson(writer, value.streetName)
    writer.name("postalCode")
    nullableStringAdapter.toJson(writer, value.postalCode)
    writer.name("buildingNumber")
    nullableStringAdapter.toJson(writer, value.buildingNumber)
    writer.name("propertyRegistrationNumber")
    nullableIntAdapter.toJson(writer, value.propertyRegistrationNumber)
    writer.endObject()
  }
}
