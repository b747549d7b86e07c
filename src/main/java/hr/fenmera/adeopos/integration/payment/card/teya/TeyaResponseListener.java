/*
 * Holds no state and passes each response through unchanged and unfiltered, so checking its
 * status, order and repeats is left to whoever subscribes to the posted event.
 */
package hr.fenmera.adeopos.integration.payment.card.teya;

import androidx.annotation.NonNull;

import co.braveno.epos.integrationlib.EposResponseListener;
import co.braveno.epos.models.response.ResponseModel;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;

/**
 * Receives the Teya pay app's answers from the dispatcher and posts each one sticky, so the
 * payment screen gets it even when it registers after the answer arrived.
 */
public class TeyaResponseListener implements EposResponseListener {

    @Override
    public void onResponse(@NonNull ResponseModel response) {
        EventFireHelper.postStickyTeyaResponseReceivedEvent(response);
    }
}
