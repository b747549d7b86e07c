/*
 * Keeps one shared connection to the Sunmi built-in printer service and turns simple print calls
 * into calls on that service. initSunmiPrinterService must run first; the binding finishes later,
 * when the callback stores the service and records in sunmiPrinter whether a printer is present.
 * Until the callback has stored a service, and again after a disconnect or
 * deInitSunmiPrinterService, every print method returns without doing anything. Service and remote
 * errors are logged, never thrown, so callers cannot tell from a call whether anything was
 * printed.
 */
package hr.fenmera.adeopos.peripherals.printer.sunmi.generic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import hr.fenmera.adeopos.util.LoggingUtil;

public class SunmiPrintHelper {

    public static final String TAG = "SunmiPrintHelper";
    /**
     * These four codes are the values sunmiPrinter can hold: Check until a result is known, No
     * when binding or the printer check fails, Found when a printer is present, and Lost after a
     * disconnect or unbind.
     */
    public static int NoSunmiPrinter = 0x00000000;
    public static int CheckSunmiPrinter = 0x00000001;
    public static int FoundSunmiPrinter = 0x00000002;
    public static int LostSunmiPrinter = 0x00000003;

    private static SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrinterService sunmiPrinterService;

    /**
     * Starts as CheckSunmiPrinter and is changed by initSunmiPrinterService, the connection
     * callback and deInitSunmiPrinterService, so it tells callers whether printing can be expected
     * to reach a device.
     */
    public int sunmiPrinter = CheckSunmiPrinter;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    /**
     * A false result from bindService means no connection will follow, so the state becomes
     * NoSunmiPrinter at once; on success the state stays unchanged until onConnected runs.
     */
    public void initSunmiPrinterService(Context context) {
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            LoggingUtil.e(TAG, e);
        }

    }

    /**
     * Does nothing if no service has connected yet, so the binding is left in place and the state
     * is not changed in that case.
     */
    public void deInitSunmiPrinterService(Context context) {
        try {
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context,
                        innerPrinterCallback);
                sunmiPrinterService = null;
                sunmiPrinter = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            LoggingUtil.e(TAG, e);
        }

    }

    /**
     * Both the field and the state are set here because the binding reports its result through
     * this callback rather than through bindService.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    /**
     * If hasPrinter throws, ret stays false, so a failed check is recorded as NoSunmiPrinter
     * rather than left at CheckSunmiPrinter.
     */
    private void checkSunmiPrinterService(SunmiPrinterService service) {
        boolean ret = false;
        try {
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            LoggingUtil.e(TAG, e);
        }
        sunmiPrinter = ret ? FoundSunmiPrinter : NoSunmiPrinter;
    }

    /**
     * send esc cmd
     */
    public void sendRawData(byte[] data) {
        // The same null guard opens every print method, making each one a silent no-op while the
        // service is not connected.
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.sendRAWData(data, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * init printer
     */
    public void initPrinter() {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printerInit(null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * set printer align
     */
    public void setAlign(int align) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.setAlignment(align, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * print text
     */
    public void printText(String content, float size, boolean isBold,
                          boolean isUnderLine) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            // Each style key is tried first; if that call throws, the matching raw ESC bytes are
            // sent instead. If a raw fallback also throws, the outer catch logs the error and the
            // text is not printed.
            try {
                sunmiPrinterService.setPrinterStyle(
                        1002, isBold ? 1 : 2);
            } catch (RemoteException e) {
                if (isBold) {
                    sunmiPrinterService.sendRAWData(ESCUtil.boldOn(), null);
                } else {
                    sunmiPrinterService.sendRAWData(ESCUtil.boldOff(), null);
                }
                // without PrinterStyle settings
            }
            try {
                sunmiPrinterService.setPrinterStyle(
                        1003, isUnderLine ? 1 : 2);
            } catch (RemoteException e) {
                if (isUnderLine) {
                    sunmiPrinterService.sendRAWData(ESCUtil.underlineWithOneDotWidthOn(), null);
                } else {
                    sunmiPrinterService.sendRAWData(ESCUtil.underlineOff(), null);
                }
            }

            // Text is printed with a null typeface and the given size, after the bold and
            // underline steps above.
            sunmiPrinterService.printTextWithFont(content, null, size, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * open cash box
     */
    public void openCashBox() {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.openDrawer(null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * print qrcode
     *
     * @param data       data
     * @param moduleSize module size
     * @param errorLevel error level
     */
    public void printQr(String data, int moduleSize, int errorLevel) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printQRCode(data, moduleSize, errorLevel, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * print image
     */
    public void printBitmap(Bitmap bitmap) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printBitmap(bitmap, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * feed the given number of lines of paper
     */
    public void feed(int nextLine) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.lineWrap(nextLine,null);
        } catch (RemoteException e) {
          LoggingUtil.e(TAG, e);
        }
    }
}
