// Stand-in for the ePOS integration library's request sending results (the library is not served).
package co.braveno.epos.integrationlib.common

sealed interface RequestSendingResult

object SentSuccessfully : RequestSendingResult

sealed interface FailureSendingRequest : RequestSendingResult {
    object HandlerAppNotAvailable : FailureSendingRequest

    data class Unknown(val throwable: Throwable) : FailureSendingRequest
}
