/*
 * A sealed, serializable base for old request models, each carrying a requestId.
 */
package co.braveno.epos.models.mappers

import kotlinx.serialization.Serializable

@Serializable
sealed interface OldRequestModel {
    val requestId: String
}
