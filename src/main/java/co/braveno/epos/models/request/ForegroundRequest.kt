package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * The ForegroundRequest is a marker interface for all the Foreground requests,
 * such as making a payment or printing a receipt.
 */
@Serializable
sealed interface ForegroundRequest : BaseRequestModel
