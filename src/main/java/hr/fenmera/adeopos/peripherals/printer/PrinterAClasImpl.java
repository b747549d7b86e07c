/*
 * Drives a printer and cash drawer through the norlavio Printer and Drawer objects, writing bytes
 * straight to the device with no buffering. init must run first: it opens the printer, stores the
 * context that the image methods read resources from, and records in printerstate whether opening
 * worked. Text is rewritten by StringUtils.replaceHrLetters before it is written as bytes. Images
 * and QR codes are resized and then packed by printPicture into one-bit rows, one row per write.
 * The receipt and printable-list methods only chain the single-item methods in a fixed order.
 */
package hr.fenmera.adeopos.peripherals.printer;

import norlavio.Drawer;
import norlavio.Printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrinterAClasImpl implements IPrinter {

    String TAG = "PrinterAClasImpl";
    private Printer p;
    /**
     * Set to 1 only when Open in init returns a positive value, and reset to 0 by close; close
     * touches the device only while it is above 0.
     */
    private int printerstate;
    private Drawer d;
    private Context mContext;

    /**
     * Any exception here is only logged, so p or d can stay null and later calls on them would
     * then throw.
     */
    public PrinterAClasImpl() {
        try {
            Log.i(TAG, "Called PrinterAClasImpl()");
            p = new Printer();
            d = new Drawer();
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void init(Context context) {

        try {
            Log.i(TAG, "Called init()");
            mContext = context;
            // A result of 0 or below leaves printerstate at 0, so contrast and print mode are not
            // set up.
            if (p.Open(0, null) > 0) {
                printerstate = 1;
                Log.i(TAG, "Called init() - p.Open() > 0");
            } else {
                Log.i(TAG, "Called init() - p.Open() <= 0");
            }
            if (printerstate > 0) {
                p.SetContrast(3);
                p.SetPrintMode(0);
                p.Write(new byte[]{});
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
        // Fired outside the try block, so listeners are told that init finished even when opening
        // the printer failed.
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
        try {
            Log.i(TAG, "Called close():before -> printerstate=" + printerstate);
            if (printerstate > 0) {
                p.Close();
                p.Stop();
                printerstate = 0;
            }

            Log.i(TAG, "Called close():after -> printerstate=" + printerstate);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void print(String text) {
        try {
            p.Write(new byte[]{});
            String printText = StringUtils.replaceHrLetters(text);
            printText = printText.replaceAll("", "\n");
            p.Write(printText.getBytes());
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Every call already writes to p directly, so there is nothing held here to send.
     */
    @Override
    public void flushToPrinter() {

    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {
        // Prints the top printables, then the first, total and second text parts, then the bottom
        // printables.
        printPrintables(printTextData.getTopPrintableList());
        print(printTextData.getFirstPart());
        print(printTextData.getTotalPart());
        print(printTextData.getSecondPart());
        printPrintables(printTextData.getBottomPrintableList());
    }

    @Override
    public void printBrandFooter(String brandFooter) {
        try {
            p.Write(new byte[]{});
            String printText = StringUtils.replaceHrLetters(brandFooter);
            p.Write(printText.getBytes());
            // One line here means six writes in newLine.
            newLine(1);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void printQrCode(String qrCode) {
        Log.i(TAG, "print qrcode=" + qrCode);
        // Needs mContext from init. The QR code is generated at size 300 and copied into an
        // immutable ARGB_8888 bitmap before being resized to the 57 mm resource sizes.
        Bitmap bitmap = PrintCodeGenerator.generateQrCode(qrCode, 300);
        Bitmap qrCodeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        printPicture(BitmapUtil.resizeBitmap(qrCodeBitmap, mContext.getResources().getInteger(R.integer.qr_code_size_57), mContext.getResources().getInteger(R.integer.qr_code_size_57), mContext.getResources().getInteger(R.integer.page_width_57)));
    }

    @Override
    public void printImage(Bitmap bitmap) {
        printPicture(BitmapUtil.resizeBitmap(bitmap, mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.page_width_57)));
    }

    @Override
    public void printPrintables(List<Printable> printableList) {
        // A null or empty list prints nothing. For each item the image goes out before its text.
        if (printableList != null && printableList.size() > 0) {
            for (Printable printable : printableList) {
                if (printable.getImage() != null) {
                    printImage(printable.getImage());
                }
                if (StringUtils.isNotEmpty(printable.getText()))
                    print(printable.getText());
            }
        }
    }

    @Override
    public void feed(int linecount) {
        newLine(linecount);
    }

    @Override
    public void feedEnd() {
        // Five lines become 30 writes through newLine.
        feed(5);
    }

    @Override
    public void openDrawer() {
        d.open();
    }

    private void newLine(int linecount) {
        // Each requested line costs six writes, so a count of 0 or below writes nothing.
        for (int i = 0; i < linecount * 6; i++) {
            p.Write(new byte[]{});
        }
    }

    @Override
    public void cut() {

    }

    @Override
    public void wakeUp() {

    }

    /**
     * Mode 1 is set only while the raster rows are written, and 0 is restored at the end.
     */
    private void printPicture(Bitmap imgBmp) {
        p.SetPrintMode(1);
        //get bitmap sys params
        int src_h = imgBmp.getHeight();
        int src_w = imgBmp.getWidth();

        int dst_h = src_h;
        int dst_w = src_w;

        int width_byte;
        // Rounds the row up to whole bytes: for example, a 300-pixel width gives 300 / 8 = 37 with
        // 4 pixels left over, so 38 bytes.
        if (dst_w % 8 == 0) {
            width_byte = dst_w / 8;
        } else {
            width_byte = (dst_w / 8) + 1;
        }

        byte value = 0;
        int i, j, val;

        byte[] ImageDot = new byte[width_byte];
        // getPixels fills only the first dst_w entries, so the 8 extra entries stay 0 for the
        // whole image. The last byte of a row can then read past the width and still come out
        // blank.
        int[] pix = new int[dst_w + 8]; //plus 8 for scan

        for (i = 0; i < dst_h; i++) {
            imgBmp.getPixels(pix, 0, dst_w, 0, i, dst_w, 1);
            for (j = 0; j < dst_w; j += 8) {
                value = 0;
                for (int k = 0; k < 8; k++) {
                    val = pix[j + k];
                    // -1 is opaque white in ARGB. Each pixel sets bit 7 - k of its byte, most
                    // significant bit first, and any other colour prints a dot.
                    if (val == 0 || val == -1) { //transparent or white pixel, dot stays blank
                        value = (byte) (value | (0x00 << 7 - k));
                        ImageDot[j / 8] = (byte) (value);
                    } else {
                        value = (byte) (value | (0x01 << 7 - k));
                        ImageDot[j / 8] = (byte) (value);
                    }
                }

            }
            // Each image row goes out as one write of width_byte bytes.
            p.Write(ImageDot);
        }
        p.SetPrintMode(0);
    }


}
