/*
 * Serializable request with a requestId and uri, typed as RequestModel and BackgroundRequest.
 */
package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's serializer from the annotation.
 */
@Serializable
data class PrintReceiptImage(
    override val requestId: String,
    val uri: String
) : RequestModel, BackgroundRequest
