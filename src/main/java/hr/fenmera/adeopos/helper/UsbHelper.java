/*
 * Finds attached USB devices by vendor and product id and asks the user for access to them.
 * Lookups scan UsbManager's current device list and return the first device whose ids match, or
 * null. Each permission method registers the caller's receiver for one action string and then
 * sends a broadcast PendingIntent with that same action to requestPermission. The receiver is
 * registered before the request so the result broadcast can be delivered, and nothing here
 * unregisters it, so that is left to the caller. getUsbInterface then picks a HID interface from a
 * found device.
 */
package hr.fenmera.adeopos.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbHelper {

    private static final int CITAQ_LCD_VENDOR_ID                                            = 1155;

    private static final int CITAQ_LCD_PRODUCT_ID                                           = 22352;

    private static final int         ACS_NFC_VENDOR_ID                                           = 1839;

    private static final int         ACS_NFC_PRODUCT_ID                                          = 8704;

    private static final int         PL1230HXDS_VENDOR_ID                                        = 1659;

    /**
     * Each row is a vendor id and product id pair, tried in row order; the first pair that matches
     * an attached device wins.
     */
    public static int[][] NAVIATEC_PRINTER_MATRIX                                  = {
            { 7358,     3 },
            { 7344,     3 },
            { 1155,     22336 },
            { 1171,     34656 },
            { 1046,     20497 },
            { 1046,     43707 },
            { 5721,     35173},
            { 1155,     22337}
    };

    /**
     * Product ids tried in order, all paired with PL1230HXDS_VENDOR_ID.
     */
    private static int[] PL1230HXDS_PRODUCT_ID                                            = {8963, 8964, 41216};

    public static void handleUsbPermissionRequesting(Activity activity, BroadcastReceiver broadcastReceiver, int requestCode, UsbManager usbManager, UsbDevice usbDevice) {
        // The filter's action must equal the action of the Intent below, or the receiver never
        // hears the permission result.
        activity.registerReceiver(broadcastReceiver, new IntentFilter("hr.fenmera.adeopos.ACTION_USB_PERMISSION_CITAQ_LCD"));
        // FLAG_MUTABLE lets the system add the grant and device extras to the intent, and the
        // requestCode keeps concurrent requests separate.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(activity, requestCode, new Intent(
                "hr.fenmera.adeopos.ACTION_USB_PERMISSION_CITAQ_LCD").setPackage(activity.getPackageName()), PendingIntent.FLAG_MUTABLE);
        // The answer arrives later, as a broadcast to the receiver registered above.
        usbManager.requestPermission(usbDevice, mPermissionIntent);
    }

    public static void handleUsbPermissionRequestingWithContext(Context context, BroadcastReceiver broadcastReceiver, int requestCode, UsbManager usbManager, UsbDevice usbDevice) {
        // Same sequence as the Activity variant, under the printer's own action string, so the two
        // results reach separate receivers.
        context.registerReceiver(broadcastReceiver, new IntentFilter("hr.fenmera.adeopos.ACTION_USB_PERMISSION_NAVIATEC_PRINTER"));
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, requestCode, new Intent("hr.fenmera.adeopos.ACTION_USB_PERMISSION_NAVIATEC_PRINTER").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(usbDevice, mPermissionIntent);
    }

    public static void handleUsbPermissionRequestingWithContextPL1230CashDrawer(Context context, BroadcastReceiver broadcastReceiver, int requestCode, UsbManager usbManager, UsbDevice usbDevice) {
        // The cash drawer uses a third action string, again matched exactly by its Intent.
        context.registerReceiver(broadcastReceiver, new IntentFilter("hr.fenmera.adeopos.test.ACTION_USB_PERMISSION_PL1230HXDS_CASH_DRAWER"));
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, requestCode, new Intent("hr.fenmera.adeopos.test.ACTION_USB_PERMISSION_PL1230HXDS_CASH_DRAWER").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(usbDevice, mPermissionIntent);
    }

    /**
     * If no pair matches, device is still null after the last try and null is returned.
     */
    public static UsbDevice getNaviaTecPrinterDevice(UsbManager usbManager) {
        UsbDevice device = null;
        for(int i = 0; i < NAVIATEC_PRINTER_MATRIX.length; i++){
            device = getDevice(usbManager, NAVIATEC_PRINTER_MATRIX[i][0], NAVIATEC_PRINTER_MATRIX[i][1]);
            if (device != null)
                return device;
        }
        return device;
    }

    /**
     * Returns null when no listed product id is attached.
     */
    public static UsbDevice getPL1230HXDSCashDrawerDevice(UsbManager usbManager) {
        UsbDevice device = null;
        for(int i = 0; i < PL1230HXDS_PRODUCT_ID.length; i++){
            device = getDevice(usbManager, PL1230HXDS_VENDOR_ID, PL1230HXDS_PRODUCT_ID[i]);
            if (device != null)
                return device;
        }
        return device;
    }

    public static UsbDevice getAcsNfcDevice(UsbManager usbManager){
        return getDevice(usbManager, ACS_NFC_VENDOR_ID, ACS_NFC_PRODUCT_ID);
    }

    public static UsbDevice getCitaqLcdDevice(UsbManager usbManager){
        return getDevice(usbManager, CITAQ_LCD_VENDOR_ID, CITAQ_LCD_PRODUCT_ID);
    }

    /**
     * Returns the first interface whose class is HID with subclass 0 and protocol 0. A null
     * device, or one with no such interface, gives null.
     */
    public static UsbInterface getUsbInterface(UsbDevice usbDevice) {
        UsbInterface mInterface;
        if(usbDevice != null)
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            mInterface = usbDevice.getInterface(i);
            if (mInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID && mInterface.getInterfaceSubclass() == 0x00 && mInterface.getInterfaceProtocol() == 0x00) {
                return mInterface;
            }
        }
        return null;
    }

    private static UsbDevice getDevice(UsbManager usbManager, int vendorId, int productId){
        // A null manager or an empty device list gives null. When several devices match, the map's
        // iteration order decides which one is returned.
        if(usbManager != null && !usbManager.getDeviceList().isEmpty()){
            for(UsbDevice usbDevice : usbManager.getDeviceList().values()){
                if (usbDevice != null && usbDevice.getProductId() == productId && usbDevice.getVendorId() == vendorId){
                    return usbDevice;
                }
            }
        }
        return null;
    }
}
