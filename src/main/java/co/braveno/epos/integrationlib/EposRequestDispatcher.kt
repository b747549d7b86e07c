/*
 * Sends request models to an external payment handler app as Android intents, and remembers which
 * requests were sent so later responses can be matched to them. Each send path builds one intent
 * per HandlerApp through a RequestPreparer. chooseIntent tries the handler apps from highest
 * priority down and keeps the first intent that resolves to a receiver or an exported activity.
 * requestSendingResult then broadcasts that intent or starts an activity, depending on its action.
 * Successful sends from request and extensionRequest are kept in requestsWaitingForResponse, and
 * those from requestOldModel in recoverTries. A foreground request made while the process is in
 * the background waits up to two seconds for the foreground, and otherwise reports
 * ForegroundRequestCalledFromBackground through the listener.
 */
package co.braveno.epos.integrationlib

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import co.braveno.epos.integrationlib.common.FailureSendingRequest
import co.braveno.epos.integrationlib.common.ProcessInfoHolder
import co.braveno.epos.integrationlib.common.RequestSendingResult
import co.braveno.epos.integrationlib.common.SentSuccessfully
import co.braveno.epos.integrationlib.common.log
import co.braveno.epos.models.internal.InternalRequestModel
import co.braveno.epos.models.internal.toIntent
import co.braveno.epos.models.mappers.HandlerApp
import co.braveno.epos.models.mappers.OldRequestModel
import co.braveno.epos.models.mappers.getRequestId
import co.braveno.epos.models.mappers.toIntent
import co.braveno.epos.models.request.BaseRequestModel
import co.braveno.epos.models.request.ExtensionRequestModel
import co.braveno.epos.models.request.PayAppConfigRequest
import co.braveno.epos.models.request.PayAppInfoRequest
import co.braveno.epos.models.request.PrintReceipt
import co.braveno.epos.models.request.PrintReceiptImage
import co.braveno.epos.models.request.PrintReceiptTemplate
import co.braveno.epos.models.request.ReceiptRow
import co.braveno.epos.models.request.RefundPayment
import co.braveno.epos.models.request.RequestModel
import co.braveno.epos.models.request.ReverseLastPayment
import co.braveno.epos.models.request.RowElement
import co.braveno.epos.models.request.SalePayment
import co.braveno.epos.models.request.UnreferencedRefund
import co.braveno.epos.models.response.ForegroundRequestCalledFromBackground
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlin.time.Duration.Companion.seconds

/**
 * Tag for the Android log warnings and for the dispatcher's own log call when a foreground wait
 * times out.
 */
private const val TAG = "EposRequestDispatcher"

class EposRequestDispatcher internal constructor(
    private val app: Application,
    private val listener: EposResponseListener,
    private val hasSetExtensionListener: Boolean,
    private val owner: String,
    private val processInForegroundStateHolder: ProcessInfoHolder = ProcessInfoHolder,
) : EposRequestDispatcherApi {

    /**
     * Holds models sent successfully via request or extensionRequest, keyed by requestId. A second
     * send with the same id replaces the earlier entry, and nothing in this class removes entries.
     */
    internal val requestsWaitingForResponse = mutableMapOf<String, BaseRequestModel>()
    /**
     * Holds legacy models sent successfully via requestOldModel, keyed by request id, with the
     * same overwrite behaviour.
     */
    internal val recoverTries = mutableMapOf<String, OldRequestModel>()

    /**
     * Prefers the activity currently registered as the receiver, so activity starts come from an
     * activity context, and falls back to the Application when there is none.
     */
    private val intentContext: Context get() = ProcessInfoHolder.getCurrentReceiverActivity() ?: app

    override fun isPaymentAppAvailable(): Boolean {
        return getAvailablePaymentAppPackageName() != null
    }

    override fun getAvailablePaymentAppPackageName(): String? {
        // A throwaway Log request used only to ask whether any handler resolves. It is never sent,
        // so its contents are irrelevant.
        val probe = InternalRequestModel.Log(
            "requestId",
            "relatedRequestId",
            InternalRequestModel.Log.Severity.INFO,
            "tag",
            "test"
        )
        // Any exception while building or resolving the probe intent becomes null, so callers see
        // that no app is available instead of an exception.
        return runCatching { chooseIntent { probe.toIntent(app, it, owner) } }
            .getOrNull()
            ?.handlerApp
            ?.packageName
    }

    override fun request(requestModel: RequestModel): RequestSendingResult {
        // Builds the intent with intentContext and, just before sending, grants read access to
        // image URIs in the request so the handler app can open them.
        return requestSendingResult(
            requestPreparer = object : RequestPreparer {
                override fun toIntent(handlerApp: HandlerApp): Intent {
                    return requestModel.toIntent(intentContext, handlerApp, owner)
                }

                override fun beforeSending(intent: Intent) {
                    intent.grantUrisIfNeeded(requestModel)
                }
            }
        ).also { result ->
            if (result is SentSuccessfully) {
                // save request to requestsWaitingForResponse
                requestsWaitingForResponse[requestModel.requestId] = requestModel
            }
        }
    }

    internal fun requestOldModel(requestModel: OldRequestModel): RequestSendingResult {
        // Same send flow for legacy models, but it builds with the Application context and grants
        // no URIs.
        return requestSendingResult { requestModel.toIntent(app, it, owner) }.also { result ->
            if (result is SentSuccessfully) {
                // save request to recoverTries
                recoverTries[requestModel.requestId] = requestModel
            }
        }
    }

    override fun extensionRequest(extensionRequestModel: ExtensionRequestModel): RequestSendingResult {
        // Thrown before any intent is built, so nothing is sent or recorded.
        if (!hasSetExtensionListener) throw IllegalArgumentException("EposExtensionResponseListener is not provided. You need to provide it to handle extension request!")
        return requestSendingResult { extensionRequestModel.toIntent(intentContext, it, owner) }
            .also { result ->
                if (result is SentSuccessfully) {
                    // save request to requestsWaitingForResponse
                    requestsWaitingForResponse[extensionRequestModel.requestId] = extensionRequestModel
                }
            }
    }

    /**
     * Wraps a plain intent-building lambda in a RequestPreparer whose beforeSending does nothing.
     */
    private fun requestSendingResult(intentMaker: (HandlerApp) -> Intent): RequestSendingResult {
        return requestSendingResult(object : RequestPreparer {
            override fun toIntent(handlerApp: HandlerApp): Intent {
                return intentMaker(handlerApp)
            }

            override fun beforeSending(intent: Intent) {}
        })
    }

    private fun requestSendingResult(requestPreparer: RequestPreparer): RequestSendingResult {
        // The early returns inside runCatching exit this whole function with
        // HandlerAppNotAvailable. Any exception thrown while building, preparing or sending
        // becomes FailureSendingRequest.Unknown.
        return runCatching {
            val chosenIntent = chooseIntent(requestPreparer::toIntent)
                ?: return FailureSendingRequest.HandlerAppNotAvailable

            val intent = chosenIntent.intent
                ?: return FailureSendingRequest.HandlerAppNotAvailable

            // Changes the same Intent object that is later sent, because intent and cIntent are
            // both read from chosenIntent.intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            val cIntent = chosenIntent.intent ?: return FailureSendingRequest.HandlerAppNotAvailable

            // Runs on the finished intent before dispatch, so any URI grants already exist when
            // the handler receives it.
            requestPreparer.beforeSending(intent)

            // A background action is broadcast and a foreground action starts an activity. Any
            // other action sends nothing, yet the method still returns SentSuccessfully.
            when (cIntent.action) {
                "co.braveno.terminal.REQUEST" -> app.sendBroadcast(cIntent)
                "co.braveno.terminal.FOREGROUND_REQUEST" -> startActivityAwaitingForeground(intentContext, cIntent)
            }
            // Returned once the broadcast or start is issued or scheduled. A deferred foreground
            // start that later times out is reported through the listener instead.
            SentSuccessfully
        }.getOrElse { FailureSendingRequest.Unknown(it) }
    }

    /**
     * Always broadcasts whatever action the intent has, records nothing, and logs warnings instead
     * of returning a failure.
     */
    fun internalRequest(internalRequest: InternalRequestModel) {
        runCatching {
            val intent = chooseIntent { internalRequest.toIntent(app, it, owner) } ?: run {
                Log.w(TAG, "No handlers to receive the internal request $internalRequest")
                return
            }

            app.sendBroadcast(intent.intent)
        }.onFailure {
            Log.w(TAG, "Error sending internal request to pay app: ${it.stackTraceToString()}")
        }
    }

    /**
     * Calls intentMaker for each handler app in turn until one intent resolves. For example, with
     * priorities 5 and 1, the priority-5 app wins whenever its intent resolves, even if the other
     * would too. Returns null when none resolve.
     */
    private fun chooseIntent(intentMaker: (HandlerApp) -> Intent): ChosenIntent? {
        // toTypedArray makes a new array, so sorting it in place leaves HandlerApp.entries
        // unchanged.
        val handlerApps = HandlerApp.entries.toTypedArray()

        if (handlerApps.size > 1) {
            handlerApps.sortByDescending { it.priority }
        }

        for (handlerApp in handlerApps) {
            val tempIntent = intentMaker(handlerApp)
            // The background action is checked against broadcast receivers, and every other action
            // against activities.
            if (tempIntent.action == "co.braveno.terminal.REQUEST") {
                if (hasBackgroundHandlers(tempIntent)) {
                    return ChosenIntent(tempIntent, handlerApp)
                }
            } else {
                if (hasForegroundHandlers(tempIntent)) {
                    return ChosenIntent(tempIntent, handlerApp)
                }
            }
        }
        return null
    }

    private fun startActivityAwaitingForeground(context: Context, intent: Intent) {
        // Below Android 10 (API 29), the activity is started directly without checking foreground
        // state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            context.startActivity(intent)
        } else if (processInForegroundStateHolder.isOnForeground.value) {
            context.startActivity(intent)
        } else {
            // withTimeoutOrNull yields null after 2 s, which maps to true. The block yields false
            // only after the activity has started.
            GlobalScope.launch(Dispatchers.Main) {
                val timedOut: Boolean = withTimeoutOrNull(2.seconds) {
                    processInForegroundStateHolder.isOnForeground.first { it == true }
                    context.startActivity(intent)
                    false
                } ?: true

                if (timedOut) {
                    // The request id is read back from the intent, so the listener gets a response
                    // tied to the original request.
                    this@EposRequestDispatcher.log(TAG, "Waiting for app to be in foreground timed out, responded with ForegroundRequestCalledFromBackground..", getRequestId(intent))
                    listener.onResponse(ForegroundRequestCalledFromBackground(getRequestId(intent)))
                }
            }
        }
    }

    private fun Intent.grantUrisIfNeeded(requestModel: RequestModel) {
        // Requires an explicit component. A missing one throws here, and requestSendingResult
        // turns that into an Unknown failure.
        val destinationPackage: String = component!!.packageName

        when (requestModel) {
            is PrintReceiptImage -> {
                app.grantUris(destinationPackage, listOf(requestModel.uri))
            }

            is PrintReceiptTemplate -> {
                // Grants image URIs both from multi-element rows and from single-element rows. The
                // other request types need no grants.
                requestModel.rows.filterIsInstance<ReceiptRow.Items>().forEach { receiptRow ->
                    app.grantUris(destinationPackage, receiptRow.items.filterIsInstance<RowElement.Image>().map { it.uri })
                }

                requestModel.rows.filterIsInstance<ReceiptRow.Item>().forEach { receiptRow ->
                    if (receiptRow.item is RowElement.Image) {
                        app.grantUris(destinationPackage, listOf((receiptRow.item as RowElement.Image).uri))
                    }
                }
            }

            is PayAppConfigRequest -> {}
            is PayAppInfoRequest -> {}
            is PrintReceipt -> {}
            is RefundPayment -> {}
            is ReverseLastPayment -> {}
            is SalePayment -> {}
            is UnreferencedRefund -> {}
        }
    }

    /**
     * Null URIs are skipped. Each remaining URI gets read permission for the handler package only.
     */
    private fun Context.grantUris(handlerAppPackageName: String, uris: List<String?>) {
        uris.filterNotNull()
            .forEach { grantUriPermission(handlerAppPackageName, Uri.parse(it), Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    }

    private fun hasBackgroundHandlers(intent: Intent): Boolean {
        // True when at least one broadcast receiver matches the intent.
        return app.packageManager.queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    /**
     * Only the first matching activity is checked. If it is not exported, this returns false even
     * when later matches exist.
     */
    private fun hasForegroundHandlers(intent: Intent): Boolean {
        return app.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .firstOrNull()
            ?.activityInfo
            ?.exported == true
    }

    /**
     * Separates building the intent for a given handler app from a hook that runs on the final
     * intent just before it is sent.
     */
    interface RequestPreparer {

        fun toIntent(handlerApp: HandlerApp): Intent

        fun beforeSending(intent: Intent)
    }

    /**
     * Pairs the resolved intent with the handler app it was built for, so
     * getAvailablePaymentAppPackageName can read that app's package name.
     */
    private class ChosenIntent(val intent: Intent, val handlerApp: HandlerApp)
}
