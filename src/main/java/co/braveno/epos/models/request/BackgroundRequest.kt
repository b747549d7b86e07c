package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * The BackgroundRequest is a marker interface for all the requests
 * that can be called in background mode.
 */
@Serializable
sealed interface BackgroundRequest : BaseRequestModel
