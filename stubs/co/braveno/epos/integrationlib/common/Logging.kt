// Stand-in for the ePOS integration library's log function (the library is not served): logs locally
// and sends the line to the pay app as an internal Log request.
package co.braveno.epos.integrationlib.common

import android.util.Log
import co.braveno.epos.integrationlib.EposRequestDispatcher
import co.braveno.epos.models.internal.InternalRequestModel
import java.util.UUID

fun EposRequestDispatcher.log(tag: String, message: String, relatedRequestId: String? = null) {
    Log.i(tag, message)
    internalRequest(
        InternalRequestModel.Log(
            UUID.randomUUID().toString(),
            relatedRequestId,
            InternalRequestModel.Log.Severity.INFO,
            tag,
            message
        )
    )
}
