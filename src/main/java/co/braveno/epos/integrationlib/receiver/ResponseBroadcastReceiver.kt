/*
 * Hands each response broadcast, with the composition root chosen by the intent's requesting
 * owner, to ResponseHandler.
 */
package co.braveno.epos.integrationlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import co.braveno.epos.integrationlib.di.CompositionRootAccessor
import co.braveno.epos.integrationlib.di.compositionRoot
import co.braveno.epos.models.mappers.requestingOwner

/**
 * Receives the responses that are sent back to us for our requests.
 */
class ResponseBroadcastReceiver : BroadcastReceiver(), CompositionRootAccessor {

    override fun onReceive(context: Context?, intent: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns, so ResponseHandler must call
        // finish on this result.
        val result = goAsync()
        ResponseHandler(compositionRoot(intent.requestingOwner))
            .handle(result, intent, context)
    }
}
