/*
 * Builds the Intent that returns a response to the requesting package's response handler
 * component. It encodes the model as JSON and echoes the request id, requesting package,
 * requesting library version and owner, adding this library's own version as the pay app version.
 */
package co.braveno.epos.models.mappers

import android.content.Intent
import co.braveno.epos.models.response.BaseResponseModel
import kotlinx.serialization.encodeToString

fun BaseResponseModel.toIntent(
    requestPackage: String,
    requestLibVersion: String,
    owner: String?
): Intent {
    val intent = Intent("co.braveno.terminal.RESPONSE")
        .setComponent(responseHandlerComponent(requestPackage))
        .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
    intent.setModelData(getEncodingJson().encodeToString(this))
    intent.setPayAppLibVersion("1.6.0")
    intent.setRequestId(this.requestId)
    intent.setRequestingPackage(requestPackage)
    intent.setRequestingLibVersion(requestLibVersion)
    intent.setRequestingOwner(owner)
    return intent
}
