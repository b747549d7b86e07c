/*
 * Sealed serializable root that lets kotlinx.serialization handle its subtypes polymorphically.
 */
package co.braveno.epos.models.response

import kotlinx.serialization.Serializable

@Serializable
sealed interface ResponseModel : BaseResponseModel
