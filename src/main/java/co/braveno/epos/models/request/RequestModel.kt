package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * All model requests need to extend this.
 */
@Serializable
public sealed interface RequestModel : BaseRequestModel
