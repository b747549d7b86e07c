/*
 * Handles a single USB permission broadcast for the PL1230HXDS cash drawer. It unregisters itself
 * on the first broadcast it gets. For the matching action it reads the device and permission
 * extras, but it fires no event and stores nothing.
 */
package hr.fenmera.adeopos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbPermissionPL1230HXDSCashDrawerBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = UsbPermissionPL1230HXDSCashDrawerBroadcastReceiver.class.getSimpleName();
    public final static int REQUEST_CODE = 2118098715;
    private Context mApplicationContext;

    public UsbPermissionPL1230HXDSCashDrawerBroadcastReceiver(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering comes first, so any broadcast delivered here ends this receiver's
        // registration, whatever its action.
        mApplicationContext.unregisterReceiver(this);

        String action = intent.getAction();
        if ("hr.fenmera.adeopos.test.ACTION_USB_PERMISSION_PL1230HXDS_CASH_DRAWER".equals(action)) {
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            }
        }
    }
}
