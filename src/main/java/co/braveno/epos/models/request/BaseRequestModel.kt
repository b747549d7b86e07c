package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * The BaseRequestModel is a marker interface for all the related Requests of this application.
 * It provides the request id that can be used to identify a request and its response.
 *
 * @property requestId The request id that can be used to identify a request and its response.
 */
@Serializable
sealed interface BaseRequestModel {
    /**
     * Each request carries this id, and its response is paired with it by the same value.
     */
    val requestId: String
}
