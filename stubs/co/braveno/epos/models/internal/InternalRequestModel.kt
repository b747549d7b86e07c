// Stand-in for the ePOS models' internal requests (the library is not served): the log line sent to the pay app.
package co.braveno.epos.models.internal

import kotlinx.serialization.Serializable

@Serializable
sealed interface InternalRequestModel {
    val requestId: String

    @Serializable
    data class Log(
        override val requestId: String,
        val relatedRequestId: String?,
        val severity: Severity,
        val tag: String,
        val message: String
    ) : InternalRequestModel {
        enum class Severity { INFO }
    }
}
