// Stand-in for the ePOS models' responses that are missing here (the library is not served):
// the response roots, LibrariesVersionMismatch, RefundPaymentResponse, DccData, CardVerificationMethod.
package co.braveno.epos.models.response

import kotlinx.serialization.Serializable

@Serializable
sealed interface BaseResponseModel {
    val requestId: String
}

@Serializable
sealed interface ExtensionResponseModel : BaseResponseModel

@Serializable
data class LibrariesVersionMismatch(
    override val requestId: String,
    val payAppLibVersion: String
) : ResponseModel

@Serializable
sealed interface RefundPaymentResponse : ResponseModel {
    @Serializable
    data class Approved(override val requestId: String) : RefundPaymentResponse

    @Serializable
    data class Failed(override val requestId: String, val reason: Reason) : RefundPaymentResponse {
        enum class Reason { FAILED, CANCELLED, DECLINED }
    }
}

@Serializable
class DccData

enum class CardVerificationMethod { PIN, SIGNATURE, NONE }
