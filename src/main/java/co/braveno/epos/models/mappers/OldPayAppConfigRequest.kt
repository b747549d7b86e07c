/*
 * An old-style config request whose SerialName puts the request.PayAppConfigRequest class name
 * into its JSON as the type discriminator.
 */
package co.braveno.epos.models.mappers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.braveno.epos.models.request.PayAppConfigRequest")
data class OldPayAppConfigRequest(
    override val requestId: String,
    val enableReceiptFullControl: Boolean = true,
    val allowPayAppTips: Boolean = false
) : OldRequestModel
