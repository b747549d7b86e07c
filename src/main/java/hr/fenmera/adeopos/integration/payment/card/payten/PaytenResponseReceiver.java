/*
 * Turns one broadcast into one event: it checks the action and the extra, parses the JSON, and
 * hands the object on.
 */
package hr.fenmera.adeopos.integration.payment.card.payten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.payten.response.PaytenResponse;

/**
 * Receives the Payten app's answer, broadcast to this package with the action named in the
 * request's senderIntentFilter, and posts it (JSON in the "ecrJson" extra) as the sticky finished
 * event the payment screen handles.
 */
public class PaytenResponseReceiver extends BroadcastReceiver {

    /**
     * The action of every broadcast is compared with this value; any other action is dropped.
     */
    public static final String ACTION = "paytenSenderIntentFilter";

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("ecrJson");
        // Both checks must pass; a wrong action or a missing extra posts nothing.
        if (ACTION.equals(intent.getAction()) && json != null) {
            // A new Gson is created per broadcast, and the parsed object is posted as is, with no
            // check of its contents.
            EventFireHelper.postStickyCardTxPaytenFinishedEvent(new Gson().fromJson(json, PaytenResponse.class));
        }
    }
}
