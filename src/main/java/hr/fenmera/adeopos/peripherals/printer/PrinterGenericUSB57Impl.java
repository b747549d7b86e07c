/*
 * Drives a USB receipt printer by turning text, receipt sections, QR codes and bitmaps into
 * command bytes, sized with the _57 integer resources, and bulk-transferring them to the device
 * that UsbHelper finds. init must run first. It stores the context and UsbManager, drops any open
 * connection, looks up the device and asks for permission if it is missing. It then fires the
 * init-finished event whether or not a device was found. No connection is opened there: the first
 * send opens the device, claims interface 0, picks an output bulk endpoint and caches conn, usbIf
 * and ep. Later sends reuse those until close or the next init clears them.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.UsbHelper;
import hr.fenmera.adeopos.peripherals.printer.naviatec.Command;
import hr.fenmera.adeopos.peripherals.printer.naviatec.PrintPicture;
import hr.fenmera.adeopos.receiver.UsbPermissionNaviatecPrinterBroadcastReceiver;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrinterGenericUSB57Impl implements IPrinter {

    private static String TAG = "PrinterGenericUSB57Impl";
    private Context mContext;
    private UsbManager mUsbManager = null;
    private UsbDevice usbDevice = null;
    private UsbEndpoint ep = null;
    private UsbInterface usbIf = null;
    private UsbDeviceConnection conn = null;
    /**
     * Sent by print(ReceiptPrintTextData) around the total part; the on and off arrays differ only
     * in their last byte.
     */
    private byte[] ESC_Bold_Large_Off = {0x1B, 0x21, 0};
    private byte[] ESC_Bold_Large_On = {0x1B, 0x21, 16};
    private byte[] openDrawer = {27, 112, 0, 25, -6};

    /**
     * Instantiates a new printer generic impl.
     */
    public PrinterGenericUSB57Impl() {
        Log.i(TAG, "Called PrinterGenericUSB57Impl()");
    }

    @Override
    public void init(Context ctx) {
        mContext = ctx;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // Clearing conn, ep and usbIf here makes the next send reopen and reclaim the device
        // instead of reusing a connection left by an earlier init.
        closeInternal(); // desired forced close on init

        usbDevice = UsbHelper.getNaviaTecPrinterDevice(mUsbManager);
        if (usbDevice != null) {
            if (!mUsbManager.hasPermission(usbDevice)) {
                UsbPermissionNaviatecPrinterBroadcastReceiver mPermissionReceiver = new UsbPermissionNaviatecPrinterBroadcastReceiver(this.mContext);
                // Permission is only requested, not waited for, so init returns and fires its
                // event before the request is answered.
                UsbHelper.handleUsbPermissionRequestingWithContext(mContext, mPermissionReceiver, 2118098711, mUsbManager, usbDevice);
            }
        }

        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
        Log.i(TAG, "Called close()");
        closeInternal();
    }

    @Override
    public void print(String data) {
        try {
            String translatedData = StringUtils.replaceHrLetters(data);
            // An optional CR before each LF is accepted, so both line endings split the same way;
            // String.split drops trailing empty strings, so "A\r\nB\n\n" gives two lines and two
            // LFs, while "" gives one empty line that sendString skips but that still gets its LF.
            String[] lines = translatedData.split("\\r?\\n");
            // Alignment is set once for the whole block, before the first line.
            this.sendDataByte(getAlignmentCmd(Alignment.LEFT));
            for (String line : lines) {
                this.sendString(line);
                this.sendDataByte(Command.LF);
            }

        } catch (Exception e) {
            // Exceptions are only logged, so lines sent before the failure stay printed and the
            // rest are skipped.
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void print(ReceiptPrintTextData receiptPrintTextData) {
        // Order matters: top printables, first part in normal mode, total part with
        // ESC_Bold_Large_On, second part back in normal mode, then bottom printables. The mode is
        // switched off before the first part so that part does not inherit a mode left by earlier
        // output; print(String) resets only alignment.
        this.printPrintables(receiptPrintTextData.getTopPrintableList());
        this.sendDataByte(ESC_Bold_Large_Off);
        this.print(receiptPrintTextData.getFirstPart());
        this.sendDataByte(ESC_Bold_Large_On);
        this.print(receiptPrintTextData.getTotalPart());
        this.sendDataByte(ESC_Bold_Large_Off);
        this.print(receiptPrintTextData.getSecondPart());
        this.printPrintables(receiptPrintTextData.getBottomPrintableList());
    }

    @Override
    public void printBrandFooter(String data) {
        try {
            String translatedData = StringUtils.replaceHrLetters(data);
            // Centred alignment stays in effect until the next print(String) sends left alignment
            // again.
            this.sendDataByte(getAlignmentCmd(Alignment.CENTER));
            this.sendString(translatedData);
            this.sendDataByte(Command.LF);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void printQrCode(String qrData) {
        try {
            int qrCodeSize;
            // The cast requires init to have been given the application context; any other context
            // throws ClassCastException, which is caught below, and nothing prints.
            if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia()) {
                qrCodeSize = mContext.getResources().getInteger(R.integer.rs_qr_code_size_57);
            } else {
                qrCodeSize = mContext.getResources().getInteger(R.integer.qr_code_size_57);
            }
            Bitmap qrCode = PrintCodeGenerator.generateQrCode(qrData, qrCodeSize);
            // An immutable ARGB_8888 copy gives POS_PrintBMP that pixel format whatever config
            // generateQrCode returned; the same size is used for both dimensions, so the code is
            // square.
            qrCode = qrCode.copy(Bitmap.Config.ARGB_8888, false);
            sendDataByte(PrintPicture.POS_PrintBMP(qrCode, qrCodeSize, qrCodeSize));
            sendDataByte(Command.LF);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void printImage(Bitmap image) {
        // Unlike the text methods this has no try/catch, so failures while resizing or sending
        // reach the caller, for example printPrintables.
        Bitmap addBitmap = BitmapUtil.resizeBitmap(image, mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.page_width_57)); // resize image to fit printer's paper width
        sendDataByte(PrintPicture.POS_PrintBMP(addBitmap, mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.image_size_57)));
    }

    @Override
    public void printPrintables(List<Printable> printablesList) {
        // A null or empty list sends nothing. Each printable sends its image if present, then
        // always one LF, then its text through print, then its extra feed lines when that count is
        // positive.
        if (printablesList != null && printablesList.size() > 0) {
            for (Printable printable : printablesList) {
                // print image if exist
                if (printable.getImage() != null) {
                    this.printImage(printable.getImage());
                }
                // feed one line
                this.feed(1);
                // print paragraph of text
                if (StringUtils.isNotEmpty(printable.getText())) {
                    print(printable.getText());
                }
                // feed m lines
                if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines() > 0) {
                    this.feed(printable.getFeedNumOfLines());
                }
            }
        }
    }

    @Override
    public void feed(int numOfLines) {
        // A count of zero or less sends nothing.
        for (int i = 0; i < numOfLines; i++) {
            this.sendDataByte(Command.LF);
        }
    }

    @Override
    public void feedEnd() {
        // Always four LFs, one transfer each.
        for (int i = 0; i < 4; i++) {
            this.sendDataByte(Command.LF);
        }
    }

    @Override
    public void cut() {
        // implementation not available
    }

    @Override
    public void openDrawer() {
        this.sendDataByte(openDrawer);
    }

    private void sendDataByte(byte[] data) {
        // Empty arrays are skipped, so no zero-length transfer is made.
        if (data.length > 0) {
            this.sendByte(data, usbDevice);
        }
    }

    /**
     * Only this method is synchronized, so it serialises string sends on this instance but not the
     * byte sends made directly by other methods.
     */
    private synchronized void sendString(String data) {
        if (data.length() == 0) {
            return;
        }
        // String.getBytes() encodes with the platform default charset; callers run
        // replaceHrLetters first.
        byte[] source = data.getBytes();
        this.sendDataByte(source);
    }

    /**
     * Send byte.
     *
     * @param data the data
     * @param usbd the usbd
     */
    public void sendByte(byte[] data, UsbDevice usbd) {
        // Fast path once an earlier send cached ep, conn and usbIf; a timeout of 0 makes
        // bulkTransfer wait without limit.
        if (data != null && ep != null && conn != null && usbIf != null) {
            conn.bulkTransfer(ep, data, data.length, 0);
        } else if (data != null && usbd != null) {
            if (conn == null) {
                // A null usbd, for example when no printer was found during init, never reaches
                // this branch, and its data is dropped.
                conn = mUsbManager.openDevice(usbd);
                if (conn == null) {
                    return;
                }
            }

            // Only interface 0 is used. The loop keeps the last endpoint that is bulk and not IN,
            // so if several match, the highest index wins.
            if (usbd.getInterfaceCount() != 0) {
                UsbInterface intf = usbd.getInterface(0);
                usbIf = intf;
                if (intf.getEndpointCount() != 0) {
                    for (int i = 0; i < intf.getEndpointCount(); i++) {
                        if ((intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) &&
                                (intf.getEndpoint(i).getDirection() != UsbConstants.USB_DIR_IN)) {
                            ep = intf.getEndpoint(i);
                        }
                    }

                    // Passing true forces the claim away from a kernel driver; if the claim fails,
                    // this data is dropped.
                    if (conn.claimInterface(intf, true)) {
                        conn.bulkTransfer(ep, data, data.length, 0);
                    }
                }
            }
        }

    }

    private void closeInternal() {
        // Handles are cleared only when a connection exists; usbDevice and mUsbManager are kept
        // for the next send.
        if (conn != null) {
            conn.close();
            ep = null;
            usbIf = null;
            conn = null;
        }
    }

    private static byte[] getAlignmentCmd(Alignment alignment) {
        // The third byte selects alignment, 0 left, 1 centre, 2 right; it starts at 0, so left is
        // also the default.
        byte[] cmd = new byte[]{0x1B, 0x61, 0x00};
        switch (alignment) {
            case LEFT:
                cmd[2] = 0x00;
                break;
            case CENTER:
                cmd[2] = 0x01;
                break;
            case RIGHT:
                cmd[2] = 0x02;
                break;
        }
        return cmd;
    }

    @Override
    public void flushToPrinter() {

    }

    @Override
    public void wakeUp() {

    }
}
