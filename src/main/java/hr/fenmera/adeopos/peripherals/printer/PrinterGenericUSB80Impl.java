/*
 * Sends receipts, QR codes, images, paper cuts and drawer-open commands to a USB printer. Output
 * is sized with the _80 integer resources and goes out as bulk transfers. init stores the context
 * and UsbManager, closes any cached connection, finds the device through UsbHelper and requests
 * permission if needed, then always fires the init-finished event. The USB connection is opened
 * lazily by sendByte on the first write, which claims interface 0, caches an output bulk endpoint
 * and keeps conn, usbIf and ep for later writes. closeInternal is the only place those are reset.
 * Every public output method funnels through sendDataByte, which always targets the device found
 * by the last init.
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

public class PrinterGenericUSB80Impl implements IPrinter {

    private static String TAG = "PrinterGenericUSB80Impl";
    private Context mContext;
    private UsbManager mUsbManager = null;
    private UsbDevice usbDevice = null;
    private UsbEndpoint ep = null;
    private UsbInterface usbIf = null;
    private UsbDeviceConnection conn = null;
    private byte[] ESC_Bold_Large_Off = {0x1B, 0x21, 0};
    private byte[] ESC_Bold_Large_On = {0x1B, 0x21, 16};
    private byte[] openDrawer = {27, 112, 0, 25, -6};
    /**
     * Sent by cut() in one transfer.
     */
    private byte[] cutPaper = new byte[]{0x1D, 0x56, 0x42, 0x00};


    /**
     * Instantiates a new printer generic impl.
     */
    public PrinterGenericUSB80Impl() {
        Log.i(TAG, "Called " + TAG);
    }

    @Override
    public void init(Context ctx) {
        mContext = ctx;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // Resets the cached connection so the device found below is opened fresh on the first
        // send.
        closeInternal(); // desired forced close on init

        usbDevice = UsbHelper.getNaviaTecPrinterDevice(mUsbManager);
        if (usbDevice != null) {
            if (!mUsbManager.hasPermission(usbDevice)) {
                UsbPermissionNaviatecPrinterBroadcastReceiver mPermissionReceiver = new UsbPermissionNaviatecPrinterBroadcastReceiver(this.mContext);
                // Only starts the permission request; the event below fires without waiting for
                // the answer.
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
            data = StringUtils.replaceHrLetters(data);
            // Handles LF and CRLF alike; trailing empty lines vanish because String.split drops
            // trailing empty strings, so "X\n\n" prints one line with one LF, and "" prints one
            // blank line.
            String[] lines = data.split("\\r?\\n");
            // One left-alignment command covers all lines of this call.
            this.sendDataByte(getAlignmentCmd(Alignment.LEFT));
            for (String line : lines) {
                this.sendString(line);
                this.sendDataByte(Command.LF);
            }
        } catch (Exception e) {
            // A failure midway only logs; earlier lines have already been sent.
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void print(ReceiptPrintTextData receiptPrintTextData) {
        this.printPrintables(receiptPrintTextData.getTopPrintableList());
        // Normal mode is forced before the first part, large bold mode is used just for the total,
        // and normal mode is restored before the second part. Printables frame the three text
        // parts at top and bottom.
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
            data = StringUtils.replaceHrLetters(data);
            // The footer is one centred block sent without splitting, followed by a single LF.
            this.sendDataByte(getAlignmentCmd(Alignment.CENTER));
            this.sendString(data);
            this.sendDataByte(Command.LF);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void printQrCode(String qrData) {
        try {
            int qrCodeSize = 0;
            // Requires the stored context to be the AdeoPOSApplication instance; a
            // ClassCastException is caught and only logged.
            if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia()) {
                qrCodeSize = mContext.getResources().getInteger(R.integer.rs_qr_code_size_80);
            } else {
                qrCodeSize = mContext.getResources().getInteger(R.integer.qr_code_size_80);
            }
            Bitmap qrCode = PrintCodeGenerator.generateQrCode(qrData, qrCodeSize);
            // Copying to immutable ARGB_8888 fixes the pixel format handed to POS_PrintBMP
            // regardless of generateQrCode's output.
            qrCode = qrCode.copy(Bitmap.Config.ARGB_8888, false);
            sendDataByte(PrintPicture.POS_PrintBMP(qrCode, qrCodeSize, qrCodeSize));
            sendDataByte(Command.LF);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void printImage(Bitmap image) {
        // Image errors are not caught here and propagate to the caller.
        Bitmap addBitmap = BitmapUtil.resizeBitmap(image, mContext.getResources().getInteger(R.integer.image_size_80), mContext.getResources().getInteger(R.integer.image_size_80), mContext.getResources().getInteger(R.integer.page_width_80)); // resize image to fit printer's paper width
        sendDataByte(PrintPicture.POS_PrintBMP(addBitmap, mContext.getResources().getInteger(R.integer.image_size_80), mContext.getResources().getInteger(R.integer.image_size_80)));
    }

    @Override
    public void printPrintables(List<Printable> printablesList) {
        // Null or empty lists are skipped. Per printable the order is image, one LF, text and then
        // the extra feed lines, and the LF is sent even when the printable has neither image nor
        // text.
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
    public void flushToPrinter() {

    }

    @Override
    public void wakeUp() {

    }

    @Override
    public void feed(int numOfLines) {
        // Zero or negative counts send nothing.
        for (int i = 0; i < numOfLines; i++) {
            this.sendDataByte(Command.LF);
        }
    }

    @Override
    public void feedEnd() {
        // Fixed feed of four LFs.
        for (int i = 0; i < 4; i++) {
            this.sendDataByte(Command.LF);
        }
    }

    @Override
    public void cut() {
        this.sendDataByte(cutPaper);
    }

    @Override
    public void openDrawer() {
        this.sendDataByte(openDrawer);
    }

    private void sendDataByte(byte[] data) {
        // A zero-length array never reaches sendByte.
        if (data.length > 0) {
            this.sendByte(data, usbDevice);
        }
    }

    /**
     * The lock is on this instance and covers only string sends.
     */
    private synchronized void sendString(String data) {
        if (data.length() == 0) {
            return;
        }
        // Uses the platform default charset.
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

        // Reuses the cached connection and endpoint; timeout 0 means bulkTransfer blocks until it
        // completes.
        if (data != null && ep != null && conn != null && usbIf != null) {
            conn.bulkTransfer(ep, data, data.length, 0);
        } else if (data != null && usbd != null) {
            // With a null usbd, for example when init found no printer, neither branch runs and
            // the data is dropped.
            if (conn == null) {
                conn = mUsbManager.openDevice(usbd);
            }
            // If the device cannot be opened, this data is dropped and the next send tries to open
            // it again.
            if (conn == null) {
                return;
            }

            if (usbd.getInterfaceCount() != 0) {
                UsbInterface intf = usbd.getInterface(0);
                usbIf = intf;
                if (intf.getEndpointCount() != 0) {
                    // Picks from interface 0 the last endpoint that is bulk and not IN; a later
                    // match replaces an earlier one.
                    for (int i = 0; i < intf.getEndpointCount(); i++) {
                        if ((intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) &&
                                (intf.getEndpoint(i).getDirection() != UsbConstants.USB_DIR_IN)) {
                            ep = intf.getEndpoint(i);
                        }
                    }

                    // The forced claim is retried on each send until conn, usbIf and ep are all
                    // cached.
                    if (conn.claimInterface(intf, true)) {
                        conn.bulkTransfer(ep, data, data.length, 0);
                    }
                }
            }
        }
    }

    private void closeInternal() {
        // Does nothing when no connection is cached; the device itself stays recorded.
        if (conn != null) {
            conn.close();
            ep = null;
            usbIf = null;
            conn = null;
        }
    }

    private static byte[] getAlignmentCmd(Alignment alignment) {
        // Left alignment is the starting value, so LEFT leaves byte 2 unchanged.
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


}
