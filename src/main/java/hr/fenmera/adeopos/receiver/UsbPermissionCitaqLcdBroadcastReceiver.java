/*
 * Handles the USB permission result for the Citaq LCD broadcast. It fires the granted event only
 * if the action matches, permission was granted and the intent includes a device. When permission
 * is denied or the permission extra is absent, nothing is fired.
 */
package hr.fenmera.adeopos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;

public class UsbPermissionCitaqLcdBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = UsbPermissionCitaqLcdBroadcastReceiver.class.getSimpleName();
    public final static int REQUEST_CODE = 2118093722;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("hr.fenmera.adeopos.ACTION_USB_PERMISSION_CITAQ_LCD".equals(action)) {
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // The default of false means an intent without the permission extra is handled the
                // same as a refusal.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        EventFireHelper.fireUsbPermissionCitaqLcdGrantedEvent();
                    }
                }
            }
        }
    }
}
