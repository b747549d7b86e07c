// Stand-in for the ePOS models' requests that are missing here (the library is not served):
// extension requests, PrintReceipt, ReverseLastPayment and the receipt template's row elements.
package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

@Serializable
sealed interface ExtensionRequestModel : ForegroundRequest

@Serializable
data class PrintReceipt(override val requestId: String) : RequestModel, ForegroundRequest

@Serializable
data class ReverseLastPayment(override val requestId: String) : RequestModel, ForegroundRequest

@Serializable
sealed class RowElement {
    @Serializable
    data class Text(val text: String) : RowElement()

    @Serializable
    data class Image(val uri: String) : RowElement()

    @Serializable
    data class QrCode(val url: String) : RowElement()
}
