/*
 * Converts PPEKKStatusResp to and from a JSON object with Moshi, laid out the way Moshi's code
 * generator lays out its adapters. The constructor fetches one delegate adapter per property type
 * from the given Moshi. fromJson streams the object, matches each name to its index in options and
 * hands the value to the matching delegate. It records in mask0 which of the nine defaultable
 * properties (indices 6 to 14) appeared, then builds the result either with the ordinary
 * constructor or with Kotlin's synthetic defaults constructor, found by reflection and cached in
 * constructorRef. toJson writes all fifteen properties back under the same names.
 */
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import sk.galmelia.ekasalib.model.ProtectedStorageState

/**
 * JsonAdapter for [PPEKKStatusResp], following the structure of Moshi's generated adapters.
 */
class PPEKKStatusRespJsonAdapter(moshi: Moshi) : JsonAdapter<PPEKKStatusResp>() {

    /**
     * Names are matched by position: selectName returns the index in this list, so the when
     * branches in fromJson depend on this exact order. Inserting or reordering a name means
     * renumbering those branches and the mask bits, where bit n belongs to index n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "chduStatus",                       // 0
        "identificationDataIsPresent",      // 1
        "authenticationDataStatus",        // 2
        "chduFreeSpace",                    // 3
        "lastConnectionStatus",             // 4
        "printerWidthResolution",           // 5
        "additionalInfo",                   // 6
        "certExpirationDate",               // 7
        "daysForCertificateToExpire",       // 8
        "unsentReceiptCount",               // 9
        "unsentReceiptTimeInHours",         // 10
        "cashRegisterCode",                 // 11
        "dic",                              // 12
        "isNonVatPayer",                    // 13
        "unsentMessageWithErrorID",         // 14
    )

    /**
     * Delegates are fetched once here and reused on every call. The last argument only labels the
     * lookup in error messages, and one adapter serves every property of its type; for example,
     * nullableStringAdapter reads all six String fields.
     */
    private val protectedStorageStateAdapter: JsonAdapter<ProtectedStorageState> = moshi.adapter(ProtectedStorageState::class.java, emptySet(), "chduStatus")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "identificationDataIsPresent")
    private val authenticationDataStatusAdapter: JsonAdapter<AuthenticationDataStatus> = moshi.adapter(AuthenticationDataStatus::class.java, emptySet(), "authenticationDataStatus")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "chduFreeSpace")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "printerWidthResolution")
    /**
     * Uses the parameterized Map<String, String> type so both keys and values are read as strings;
     * only additionalInfo uses it.
     */
    private val nullableMapOfStringStringAdapter = moshi.adapter<Map<String, String>?>(
        Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(),
        "additionalInfo",
    )
    /**
     * Uses the boxed Integer type, unlike intAdapter, so a JSON null in any of the three Int?
     * fields reads back as null instead of failing.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "daysForCertificateToExpire")
    /**
     * Uses the boxed Boolean type for the same reason; only isNonVatPayer uses it.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "isNonVatPayer")

    /**
     * Caches the reflected defaults constructor after the first lookup. It is volatile so a value
     * stored by one thread is seen by others; if two threads race, both simply look up the same
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<PPEKKStatusResp>? = null

    /**
     * The capacity of 37 is exactly the length of the text produced,
     * GeneratedJsonAdapter(PPEKKStatusResp): 20 + 1 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter").append('(').append("PPEKKStatusResp").append(')')
    }

    /**
     * Expects the reader to be at the start of an object. It throws when a required property
     * (chduStatus, identificationDataIsPresent, authenticationDataStatus or
     * printerWidthResolution) is absent or null. Every local starts as null so that a missing
     * required value can be told apart from one that was read.
     */
    override fun fromJson(reader: JsonReader): PPEKKStatusResp? {
        var chduStatus: ProtectedStorageState? = null
        var identificationDataIsPresent: Boolean? = null
        var authenticationDataStatus: AuthenticationDataStatus? = null
        var chduFreeSpace: String? = null
        var lastConnectionStatus: String? = null
        var printerWidthResolution: Int? = null
        var additionalInfo: Map<String, String>? = null
        var certExpirationDate: String? = null
        var daysForCertificateToExpire: Int? = null
        var unsentReceiptCount: Int? = null
        var unsentReceiptTimeInHours: Int? = null
        var cashRegisterCode: String? = null
        var dic: String? = null
        var isNonVatPayer: Boolean? = null
        var unsentMessageWithErrorID: String? = null
        // A cleared bit marks a defaultable property that was read from the JSON.
        var mask0 = -1

        reader.beginObject()
        // Properties may arrive in any order. If a name appears twice, the later value overwrites
        // the earlier one, and the mask bit simply stays cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields in the
                    // input do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // Required properties reject an explicit JSON null here at once. A property that
                // is absent altogether is only detected after the loop, by missingProperty.
                0 -> chduStatus = protectedStorageStateAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chduStatus", "chduStatus", reader)
                1 -> identificationDataIsPresent = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("identificationDataIsPresent", "identificationDataIsPresent", reader)
                2 -> authenticationDataStatus = authenticationDataStatusAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("authenticationDataStatus", "authenticationDataStatus", reader)
                // These two nullable properties set no mask bit. Whether they are absent or null,
                // they end up null and are passed as null to either constructor.
                3 -> chduFreeSpace = nullableStringAdapter.fromJson(reader)
                4 -> lastConnectionStatus = nullableStringAdapter.fromJson(reader)
                5 -> printerWidthResolution = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("printerWidthResolution", "printerWidthResolution", reader)
                6 -> {
                    additionalInfo = nullableMapOfStringStringAdapter.fromJson(reader)
                    // Clearing bit 6 (0x40) records that additionalInfo was present even if its
                    // value was null. An explicit null is therefore kept instead of being replaced
                    // by the declared default.
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    certExpirationDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    daysForCertificateToExpire = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    unsentReceiptCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    unsentReceiptTimeInHours = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    cashRegisterCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    dic = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    isNonVatPayer = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    unsentMessageWithErrorID = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
            }
        }
        // Consumes the closing brace that matches beginObject, so the reader is left after this
        // object for any caller reading further.
        reader.endObject()

        // Bits 0 to 5 are never cleared, so only bits 6 to 14 matter here. With all nine
        // defaultable properties present, mask0 is -1 with 0x7FC0 removed, which is 0xFFFF803F. If
        // only dic is missing, bit 12 (0x1000) stays set, mask0 becomes 0xFFFF903F, and the
        // reflective path below is taken.
        if (mask0 == 0xffff803f.toInt()) {
            // Every defaultable property was read; call the constructor directly.
            return PPEKKStatusResp(
                chduStatus = chduStatus ?: throw Util.missingProperty("chduStatus", "chduStatus", reader),
                identificationDataIsPresent = identificationDataIsPresent ?: throw Util.missingProperty("identificationDataIsPresent", "identificationDataIsPresent", reader),
                authenticationDataStatus = authenticationDataStatus ?: throw Util.missingProperty("authenticationDataStatus", "authenticationDataStatus", reader),
                chduFreeSpace = chduFreeSpace,
                lastConnectionStatus = lastConnectionStatus,
                printerWidthResolution = printerWidthResolution ?: throw Util.missingProperty("printerWidthResolution", "printerWidthResolution", reader),
                additionalInfo = additionalInfo,
                certExpirationDate = certExpirationDate,
                daysForCertificateToExpire = daysForCertificateToExpire,
                unsentReceiptCount = unsentReceiptCount,
                unsentReceiptTimeInHours = unsentReceiptTimeInHours,
                cashRegisterCode = cashRegisterCode,
                dic = dic,
                isNonVatPayer = isNonVatPayer,
                unsentMessageWithErrorID = unsentMessageWithErrorID,
            )
        }

        // Some defaultable properties are absent; use the synthetic defaults constructor.
        val localConstructor = this.constructorRef ?: PPEKKStatusResp::class.java.getDeclaredConstructor(
            ProtectedStorageState::class.java,                          // chduStatus
            Boolean::class.javaPrimitiveType,                           // identificationDataIsPresent
            AuthenticationDataStatus::class.java,                       // authenticationDataStatus
            String::class.java,                                         // chduFreeSpace
            String::class.java,                                         // lastConnectionStatus
            Int::class.javaPrimitiveType,                               // printerWidthResolution
            Map::class.java,                                            // additionalInfo
            String::class.java,                                         // certExpirationDate
            Int::class.javaObjectType,                                  // daysForCertificateToExpire
            Int::class.javaObjectType,                                  // unsentReceiptCount
            Int::class.javaObjectType,                                  // unsentReceiptTimeInHours
            String::class.java,                                         // cashRegisterCode
            String::class.java,                                         // dic
            Boolean::class.javaObjectType,                              // isNonVatPayer
            String::class.java,                                         // unsentMessageWithErrorID
            Int::class.javaPrimitiveType,                               // mask0
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }

        // mask0 becomes the defaults bitmask of the synthetic constructor. A set bit for a
        // defaultable parameter makes it use the declared default and ignore the null passed in
        // that slot. The trailing null fills the marker parameter, which only gives this
        // constructor a distinct signature. The required-property checks still run on this path.
        return localConstructor.newInstance(
            chduStatus ?: throw Util.missingProperty("chduStatus", "chduStatus", reader),
            identificationDataIsPresent ?: throw Util.missingProperty("identificationDataIsPresent", "identificationDataIsPresent", reader),
            authenticationDataStatus ?: throw Util.missingProperty("authenticationDataStatus", "authenticationDataStatus", reader),
            chduFreeSpace,
            lastConnectionStatus,
            printerWidthResolution ?: throw Util.missingProperty("printerWidthResolution", "printerWidthResolution", reader),
            additionalInfo,
            certExpirationDate,
            daysForCertificateToExpire,
            unsentReceiptCount,
            unsentReceiptTimeInHours,
            cashRegisterCode,
            dic,
            isNonVatPayer,
            unsentMessageWithErrorID,
            mask0,
            null,
        )
    }

    /**
     * Writes every property in options order, using the same delegates as reading, so output
     * written here can be read back by fromJson. A null value is rejected outright.
     */
    override fun toJson(writer: JsonWriter, value: PPEKKStatusResp?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("chduStatus")
        protectedStorageStateAdapter.toJson(writer, value.chduStatus)
        writer.name("identificationDataIsPresent")
        booleanAdapter.toJson(writer, value.identificationDataIsPresent)
        writer.name("authenticationDataStatus")
        authenticationDataStatusAdapter.toJson(writer, value.authenticationDataStatus)
        writer.name("chduFreeSpace")
        // Null properties are still written by name; whether they appear as null or are dropped
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.chduFreeSpace)
        writer.name("lastConnectionStatus")
        nullableStringAdapter.toJson(writer, value.lastConnectionStatus)
        writer.name("printerWidthResolution")
        intAdapter.toJson(writer, value.printerWidthResolution)
        writer.name("additionalInfo")
        nullableMapOfStringStringAdapter.toJson(writer, value.additionalInfo)
        writer.name("certExpirationDate")
        nullableStringAdapter.toJson(writer, value.certExpirationDate)
        writer.name("daysForCertificateToExpire")
        nullableIntAdapter.toJson(writer, value.daysForCertificateToExpire)
        writer.name("unsentReceiptCount")
        nullableIntAdapter.toJson(writer, value.unsentReceiptCount)
        writer.name("unsentReceiptTimeInHours")
        nullableIntAdapter.toJson(writer, value.unsentReceiptTimeInHours)
        writer.name("cashRegisterCode")
        nullableStringAdapter.toJson(writer, value.cashRegisterCode)
        writer.name("dic")
        nullableStringAdapter.toJson(writer, value.dic)
        writer.name("isNonVatPayer")
        nullableBooleanAdapter.toJson(writer, value.isNonVatPayer)
        writer.name("unsentMessageWithErrorID")
        nullableStringAdapter.toJson(writer, value.unsentMessageWithErrorID)
        writer.endObject()
    }
}
