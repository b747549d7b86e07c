/*
 * init routes tag intents to the given activity and close stops that. Each looks up the default
 * adapter again, and on a device without NFC both do nothing. No state is kept, so both must be
 * given the same activity.
 */
package hr.fenmera.adeopos.peripherals.rfid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

import hr.fenmera.adeopos.util.LoggingUtil;

/**
 * The device's own NFC reader: while the activity is in front, a tag brought near is delivered to
 * it as a new ACTION_TAG_DISCOVERED intent (the activity reads the tag id from it).
 */
public class RfidReaderNFCGenericImpl implements IRfidReader {

    public static final String TAG = "RfidReaderNFCGenericImpl";

    @Override
    public void init(Activity activity) {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if (nfcAdapter != null) {
                Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_MUTABLE is needed because the system adds the tag data to this intent
                // before delivering it.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
                // Null filters and tech lists send every tag to this activity. The call must run
                // while the activity is resumed, or it throws IllegalStateException, which the
                // catch logs.
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
            }
        } catch (RuntimeException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void close(Activity activity) {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(activity);
            }
        } catch (RuntimeException e) {
            LoggingUtil.e(TAG, e);
        }
    }
}
