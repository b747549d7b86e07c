/*
 * Serializable request holding a receipt handling mode and a tips flag; tips default to off when
 * the field is absent.
 */
package co.braveno.epos.models.mappers

import co.braveno.epos.models.request.PayAppConfigRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type name independently of this class's package and name.
 */
@Serializable
@SerialName("co.braveno.epos.models.request.PayAppConfigRequestV2")
data class V2PayAppConfigRequest(
    override val requestId: String,
    val receiptHandlingMode: PayAppConfigRequest.ReceiptHandlingMode,
    val allowPayAppTips: Boolean = false,
) : OldRequestModel
