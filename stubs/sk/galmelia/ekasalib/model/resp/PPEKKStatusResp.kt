// Stands in for the eKasa client library's PPEKKStatusResp (the eKasa app's status reply); its
// shape is the one the checked-in PPEKKStatusRespJsonAdapter reads and writes. toJsonString() is
// what the status screen shows; fromJsonString() mirrors the other reply classes.
package sk.galmelia.ekasalib.model.resp

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import sk.galmelia.ekasalib.model.ProtectedStorageState

@JsonClass(generateAdapter = true)
data class PPEKKStatusResp(
    val chduStatus: ProtectedStorageState,
    val identificationDataIsPresent: Boolean,
    val authenticationDataStatus: AuthenticationDataStatus,
    val chduFreeSpace: String?,
    val lastConnectionStatus: String?,
    val printerWidthResolution: Int,
    val additionalInfo: Map<String, String>? = null,
    val certExpirationDate: String? = null,
    val daysForCertificateToExpire: Int? = null,
    val unsentReceiptCount: Int? = null,
    val unsentReceiptTimeInHours: Int? = null,
    val cashRegisterCode: String? = null,
    val dic: String? = null,
    val isNonVatPayer: Boolean? = null,
    val unsentMessageWithErrorID: String? = null,
) {
    fun toJsonString(): String = moshi.adapter(PPEKKStatusResp::class.java).toJson(this)

    companion object {
        private val moshi by lazy { Moshi.Builder().build() }

        fun fromJsonString(json: String): PPEKKStatusResp? = moshi.adapter(PPEKKStatusResp::class.java).fromJson(json)
    }
}
