package co.braveno.epos.models.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sets preferences for the PayApp
 *
 * @param receiptHandlingMode The mode used to compose the way the PayApp shows Receipts to the Customer.
 * @param resultScreenMode The screen configuration that shows up when a certain transaction completes.
 */
@Serializable
@SerialName("co.braveno.epos.models.request.PayAppConfigRequestV3") // overridden serial name
public data class PayAppConfigRequest(
    override val requestId: String,

    val receiptHandlingMode: ReceiptHandlingMode,
    val resultScreenMode: ResultScreenMode,
    val allowPayAppTips: Boolean = false,
) : RequestModel, BackgroundRequest {

    /**
     * Enum constants are serialized by name, so renaming one breaks compatibility with peers that
     * decode this request.
     */
    public enum class ReceiptHandlingMode {
        IncludedOnPaymentFlows,

        ViaPrintReceiptRequests,

        UnifiedEposWithoutDCC,

        UnifiedEposFullyCompliant
    }

    /**
     * Receivers match these values by name when decoding, so adding a constant needs the other
     * side updated first.
     */
    public enum class ResultScreenMode {
        Legacy,

        AlwaysShowOnPaymentFlow,

        AlwaysShowDeclinedOnPaymentFlow
    }
}
