/*
 * Handles the USB permission result for the ACS NFC reader broadcast. It fires the granted event
 * only when the action matches, the permission extra is true and a device extra is present. A
 * missing permission extra counts as denied, and a denial fires nothing. The receiver stays
 * registered.
 */
package hr.fenmera.adeopos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;

public class UsbPermissionAcsNfcBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = UsbPermissionAcsNfcBroadcastReceiver.class.getSimpleName();
    public final static int REQUEST_CODE = 2118093711;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("hr.fenmera.adeopos.USB_PERMISSION_ACS_NFC".equals(action)) {
            // Locks on this receiver instance, so only calls made on the same receiver object are
            // serialized.
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        EventFireHelper.fireUsbPermissionAcsNfcGrantedEvent();
                    }
                }
            }
        }
    }
}
