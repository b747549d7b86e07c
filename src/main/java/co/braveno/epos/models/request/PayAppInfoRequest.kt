package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * Retrieves information from the PayApp
 */
@Serializable
public data class PayAppInfoRequest(
    override val requestId: String,
) : RequestModel, BackgroundRequest
