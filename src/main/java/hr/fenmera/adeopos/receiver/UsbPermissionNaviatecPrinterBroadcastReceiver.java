/*
 * Handles a single USB permission result for the Naviatec printer. It is built with the
 * application context so that it can unregister itself. When permission is granted and a device is
 * present, it fires the printer-init-finished event. A denial fires nothing.
 */
package hr.fenmera.adeopos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;

public class UsbPermissionNaviatecPrinterBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = UsbPermissionNaviatecPrinterBroadcastReceiver.class.getSimpleName();
    public final static int REQUEST_CODE = 2118098711;
    private Context mApplicationContext;

    public UsbPermissionNaviatecPrinterBroadcastReceiver(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver unregisters itself before the action is checked, so the first broadcast it
        // gets ends its registration, even one with a different action. A new request needs a new
        // registration.
        mApplicationContext.unregisterReceiver(this);

        String action = intent.getAction();
        if ("hr.fenmera.adeopos.ACTION_USB_PERMISSION_NAVIATEC_PRINTER".equals(action)) {
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        // The printer opens the device on its next send, so it is ready now.
                        EventFireHelper.firePrinterInitFinishedEvent();
                    }
                }
            }
        }
    }
}
