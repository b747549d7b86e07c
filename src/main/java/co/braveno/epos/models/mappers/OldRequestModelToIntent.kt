/*
 * Turns an old request model into a background-request Intent, reusing the current skeleton and
 * extras writer, with JSON encoded polymorphically as OldRequestModel.
 */
package co.braveno.epos.models.mappers

import android.app.Application
import android.content.Intent
import kotlinx.serialization.encodeToString

fun OldRequestModel.toIntent(
    requestingApp: Application,
    handlerApp: HandlerApp,
    owner: String,
): Intent =
    backgroundIntentSkeleton(handlerApp)
        .putRequestExtras(
            requestingApp,
            requestId,
            getEncodingJson().encodeToString(this),
            owner
        )
