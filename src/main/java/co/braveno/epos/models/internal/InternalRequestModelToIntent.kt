/*
 * Turns an InternalRequestModel into an Intent aimed at the chosen handler app's background
 * request component. toIntent sets the action, component and flags. putRequestExtras then stores
 * the model as JSON from the shared encoder, along with its request id, the current time, the
 * requesting package, the library version, the owner and an internal marker.
 */
package co.braveno.epos.models.internal

import android.app.Application
import android.content.Intent
import co.braveno.epos.models.mappers.HandlerApp
import co.braveno.epos.models.mappers.getBackgroundRequestHandlerComponent
import co.braveno.epos.models.mappers.getEncodingJson
import co.braveno.epos.models.mappers.setInternalRequest
import co.braveno.epos.models.mappers.setModelData
import co.braveno.epos.models.mappers.setRequestId
import co.braveno.epos.models.mappers.setRequestTimestamp
import co.braveno.epos.models.mappers.setRequestingLibVersion
import co.braveno.epos.models.mappers.setRequestingOwner
import co.braveno.epos.models.mappers.setRequestingPackage
import kotlinx.serialization.encodeToString

fun InternalRequestModel.toIntent(
    requestingApp: Application,
    handlerApp: HandlerApp,
    owner: String,
): Intent {
    // FLAG_INCLUDE_STOPPED_PACKAGES lets the Intent match the handler even while its package is in
    // the stopped state.
    return Intent("co.braveno.terminal.REQUEST")
        .setComponent(getBackgroundRequestHandlerComponent(handlerApp))
        .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        .putRequestExtras(requestingApp, owner, this)
}

private fun Intent.putRequestExtras(
    requestingApp: Application,
    owner: String,
    internalRequest: InternalRequestModel
): Intent {
    setModelData(
        getEncodingJson().encodeToString(internalRequest),
    )
    setRequestId(internalRequest.requestId)
    setRequestTimestamp(System.currentTimeMillis())
    setRequestingPackage(requestingApp.packageName)
    setRequestingLibVersion("1.6.0")
    setRequestingOwner(owner)
    // This marker is the one extra that the general putRequestExtras in RequestModelToIntent.kt
    // does not write.
    setInternalRequest(true)
    return this
}
