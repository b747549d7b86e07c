package co.braveno.epos.models.mappers

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.braveno.epos.models.request.BackgroundRequest
import co.braveno.epos.models.request.BaseRequestModel
import co.braveno.epos.models.request.ForegroundRequest
import kotlinx.serialization.encodeToString

fun BaseRequestModel.toIntent(
    requestingApp: Context,
    handlerApp: HandlerApp,
    owner: String
): Intent {
    // The when is exhaustive without an else branch, so a request model that is neither foreground
    // nor background fails to compile.
    return when (this) {
        is ForegroundRequest -> foregroundRequestIntent(
            this,
            handlerApp,
            requestingApp,
            owner
        )

        is BackgroundRequest -> backgroundRequestIntent(
            this,
            handlerApp,
            requestingApp,
            owner
        )
    }
}

private fun foregroundRequestIntent(
    requestModel: BaseRequestModel,
    handlerApp: HandlerApp,
    requestingApp: Context,
    owner: String
): Intent {
    val isActivity = requestingApp is Activity
    return Intent("co.braveno.terminal.FOREGROUND_REQUEST")
        .setComponent(getForegroundRequestHandlerComponent(handlerApp))
        .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        .apply {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
            // Activity keeps the handler in its own task.
            if (!isActivity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        /*
        Bring an already running handler activity to the front instead of
        starting a new instance of it.
        */
        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        .putRequestExtras(
            requestingApp = requestingApp,
            requestModel = requestModel,
            owner = owner,
        )
}

private fun backgroundRequestIntent(
    requestModel: BaseRequestModel,
    handlerApp: HandlerApp,
    requestingApp: Context,
    owner: String
): Intent = backgroundIntentSkeleton(handlerApp).putRequestExtras(
    requestingApp = requestingApp,
    requestModel = requestModel,
    owner = owner
)

/**
 * In case we receive a background request, running in Pay app aka the active
 * app we shouldn't be using the background request handler, sending the same broadcast, instead
 * intents are redirected to the foreground intent handler.
 *
 * Ensure you're calling this only from a Pay app receiver.
 */
fun Intent.backgroundToForegroundRequestIntent(receivingApp: Context): Intent {
    val receivingAppPackage = receivingApp.packageName
    // Throws NullPointerException when the receiving package is not a HandlerApp entry, which
    // enforces the Pay app-only rule stated above.
    val appMetadata = HandlerApp.entries.firstOrNull { it.packageName == receivingAppPackage }!!
    val originalIntent = this

    // Copying the original intent keeps every request extra, and only the action, component and
    // flags are replaced.
    return Intent(originalIntent)
        .apply {
            action = "co.braveno.terminal.FOREGROUND_REQUEST"
            setComponent(getForegroundRequestHandlerComponent(appMetadata))

            // This flag is always set because a broadcast receiver context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            /*
             don't recreate the Pay app if it's already the opened app only just bring it
             to the front
              */
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
}

private fun Intent.putRequestExtras(
    requestingApp: Context,
    requestModel: BaseRequestModel,
    owner: String
): Intent = putRequestExtras(
    requestingApp = requestingApp,
    reqId = requestModel.requestId,
    jsonModelData = getEncodingJson().encodeToString(requestModel),
    owner = owner
)

fun backgroundIntentSkeleton(handlerApp: HandlerApp): Intent = Intent("co.braveno.terminal.REQUEST")
    .setComponent(getBackgroundRequestHandlerComponent(handlerApp))
    .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)

fun Intent.putRequestExtras(
    requestingApp: Context,
    reqId: String,
    jsonModelData: String,
    owner: String
): Intent {
    // Extras carry the serialized model plus metadata the handler uses to route the response back;
    // the timestamp is the time of building.
    setModelData(jsonModelData)
    setRequestId(reqId)
    setRequestTimestamp(System.currentTimeMillis())
    setRequestingPackage(requestingApp.packageName)
    setRequestingLibVersion("1.6.0")
    setRequestingOwner(owner)
    return this
}
