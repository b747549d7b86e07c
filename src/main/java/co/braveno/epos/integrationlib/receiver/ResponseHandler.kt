/*
 * Parses a response intent and, on the main thread once the composition root is ready, clears the
 * request's pending and retry entries and passes the model to the listener or extension listener.
 * A LibrariesVersionMismatch for a PayAppConfigRequest is first answered by re-sending that
 * request in an older model suited to the pay app's library version. Every path ends by finishing
 * the pending broadcast.
 */
package co.braveno.epos.integrationlib.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import co.braveno.epos.integrationlib.EposRequestDispatcher
import co.braveno.epos.integrationlib.EposResponseListener
import co.braveno.epos.integrationlib.common.log
import co.braveno.epos.integrationlib.di.CompositionRoot
import co.braveno.epos.models.mappers.OldPayAppConfigRequest
import co.braveno.epos.models.mappers.V2PayAppConfigRequest
import co.braveno.epos.models.mappers.requestId
import co.braveno.epos.models.mappers.toResponseModel
import co.braveno.epos.models.request.PayAppConfigRequest
import co.braveno.epos.models.request.PayAppConfigRequest.ReceiptHandlingMode
import co.braveno.epos.models.response.ExtensionResponseModel
import co.braveno.epos.models.response.LibrariesVersionMismatch
import co.braveno.epos.models.response.ResponseModel

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * root is awaited, not read directly, so a response that arrives before initialization waits for
 * it.
 */
internal class ResponseHandler(private val root: Deferred<CompositionRoot>) {
    fun handle(pendingResult: BroadcastReceiver.PendingResult, intent: Intent, context: Context?) {
        // A parse failure is logged and the broadcast finished at once, and the return leaves
        // handle before anything is launched.
        runCatching { intent.toResponseModel() }.onFailure {
            log(context, relatedRequestId = intent.requestId, TAG, "Couldn't parse response ${it.stackTraceToString()}")
            pendingResult.finish()
            return
        }.onSuccess {  responseModel ->
            log(context, intent.requestId, TAG, "${TAG} - got response $responseModel")
            GlobalScope.launch(Dispatchers.Main) {
                // Suspends until the root is completed; the broadcast stays pending meanwhile,
                // because finish comes only after this.
                val compositionRoot = root.await()
                when (responseModel) {
                    is ResponseModel -> {
                        if (responseModel is LibrariesVersionMismatch) {
                            // On recovery the request stays in requestsWaitingForResponse and the
                            // listener is not called for this response.
                            if (responseModel.tryRecoveringIfPossible(
                                    compositionRoot.eposRequestDispatcherApi
                                )
                            ) {
                                // Recovered by re-sending the request in the model the pay app expects
                                return@launch pendingResult.finish()
                            }
                        }
                        // Marks the request as answered; mismatches that could not be recovered
                        // also reach the listener.
                        compositionRoot.eposRequestDispatcherApi.recoverTries.remove(responseModel.requestId)
                        compositionRoot.eposRequestDispatcherApi.requestsWaitingForResponse.remove(responseModel.requestId)
                        compositionRoot.listener.onResponse(responseModel)
                    }

                    is ExtensionResponseModel -> {
                        compositionRoot.eposRequestDispatcherApi.recoverTries.remove(responseModel.requestId)
                        compositionRoot.eposRequestDispatcherApi.requestsWaitingForResponse.remove(responseModel.requestId)
                        // The extension listener is optional; with none set, the response is
                        // dropped after the maps are cleared.
                        compositionRoot.extensionListener?.onResponse(responseModel)
                    }
                }

                pendingResult.finish()
            }
        }
    }

    /**
     * Pay app library versions before 1.3.0 expect [OldPayAppConfigRequest] and versions 1.3.0 to 1.3.3 expect [V2PayAppConfigRequest].
     * If we get [LibrariesVersionMismatch] for a request not yet re-tried, adapt, re-try and return true.
     * Otherwise no-op and return false.
     */
    private fun LibrariesVersionMismatch.tryRecoveringIfPossible(
        eposRequestDispatcherApi: EposRequestDispatcher
    ): Boolean {
        // Splits a dotted version; "1.2.9" gives parts 1, 2, 9, while a missing or non-numeric part
        // means no recovery.
        val versionParts = payAppLibVersion.split(".")
        // Only a PayAppConfigRequest still waiting for its response can be re-sent, and only if no
        // retry is recorded for its id.
        val originalRequest = eposRequestDispatcherApi.requestsWaitingForResponse[requestId]
        val numberOfRecoverTry = eposRequestDispatcherApi.recoverTries[requestId]
        // Example: with no retry recorded, "1.2.9" gives major 1 and minor 2 < 3, so the old model
        // is sent. A missing or non-numeric minor part returns false here and skips the second
        // check. The elvis is reached only when the earlier conditions hold.
        if (numberOfRecoverTry == null
            && versionParts.getOrNull(0)?.toIntOrNull() == 1
            && (versionParts.getOrNull(1)?.toIntOrNull() ?: return false) < 3
            && originalRequest is PayAppConfigRequest
        ) {
            // The old model carries only a flag: false for IncludedOnPaymentFlows, true for the
            // other three modes.
            val sendOldModel = when (originalRequest.receiptHandlingMode) {
                ReceiptHandlingMode.IncludedOnPaymentFlows -> false
                ReceiptHandlingMode.ViaPrintReceiptRequests,
                ReceiptHandlingMode.UnifiedEposWithoutDCC,
                ReceiptHandlingMode.UnifiedEposFullyCompliant -> true
            }
            eposRequestDispatcherApi.requestOldModel(
                OldPayAppConfigRequest(
                    originalRequest.requestId,
                    sendOldModel,
                    originalRequest.allowPayAppTips
                )
            )
            return true
        }
        // Example: "1.3.2" fails the first check because its minor part is 3, and passes here
        // because patch 2 < 4, so the V2 model with the full receipt mode is sent. "1.3.4" and
        // "1.4.0" return false, and so does "1.3", whose missing patch hits the elvis.
        if (numberOfRecoverTry == null && versionParts.getOrNull(0)?.toIntOrNull() == 1 && versionParts.getOrNull(1)?.toIntOrNull() == 3 && (versionParts.getOrNull(2)?.toIntOrNull() ?: return false) < 4 && originalRequest is PayAppConfigRequest) {
            eposRequestDispatcherApi.requestOldModel(
                V2PayAppConfigRequest(
                    originalRequest.requestId,
                    originalRequest.receiptHandlingMode,
                    originalRequest.allowPayAppTips,
                )
            )
            return true
        }
        return false
    }

    /**
     * Logs through the root's dispatcher, tagged with the related request id, without blocking the
     * caller.
     */
    private fun log(
        context: Context?,
        relatedRequestId: String,
        tag: String,
        message: String
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val eposRequestDispatcherApi = runCatching {
                // Waits at most 20 seconds for the root; a timeout leads to the getOrElse branch.
                withTimeout(20.seconds) {
                    root.await().eposRequestDispatcherApi
                }
            }.getOrElse { error ->
                val application = context?.applicationContext as? Application
                    ?: throw IllegalStateException("Timeout waiting for init to be called", error)
                // The fallback dispatcher is built from the Application and first logs that init
                // was not called. Without an Application context, the error is rethrown as
                // IllegalStateException.
                EposRequestDispatcher(
                    app = application,
                    listener = object : EposResponseListener {
                        // Responses of this fallback dispatcher are ignored
                        override fun onResponse(response: ResponseModel) {}
                    },
                    hasSetExtensionListener = false,
                    owner = "@com.teya.terminal.no_owner_in_time@"
                ).also { it.log(TAG, "init wasn't called before onReceive!") }
            }
            // The same call serves both dispatchers, so the message is logged whether or not init
            // arrived in time.
            eposRequestDispatcherApi.log(tag, message, relatedRequestId)
        }
    }

    companion object {
        private const val TAG = "ResponseBroadcastReceiver"
    }
}
