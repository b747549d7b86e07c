/*
 * Adapts the IPrinter calls to the shared WoyouPrinter instance, which init fetches, initialises
 * and sends an alignment command to; the printing methods use printer and myContext without null
 * checks, so init must come first. Receipt data and printables go into print(String), which
 * optionally replaces diacritics, splits off a leading order-number line for size 48 and sends the
 * rest through printText at size 24. printText sends an alignment command before every text.
 * Images and QR codes are resized to integer resource limits before printer.printImage.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.peripherals.printer.sunmi.WoyouPrinter;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrinterSunmi80AidlImpl implements IPrinter {
    String TAG = PrinterSunmi80AidlImpl.class.getSimpleName();
    /**
     * Shared instance from WoyouPrinter.getInstance; it stays null if init throws before the
     * assignment.
     */
    private WoyouPrinter printer;
    /**
     * printQrCode casts this to AdeoPOSApplication, so init must receive the application object or
     * QR printing throws ClassCastException.
     */
    private Context myContext;


    public PrinterSunmi80AidlImpl() {
    }

    @Override
    public void init(Context context) {
        myContext = context;
        try {
            Log.i(TAG, "Called init()");
            printer = WoyouPrinter.getInstance();
            printer.initPrinter(context);
            // printText sends its own alignment command before every text, so this initial setting
            // is replaced by the first text job.
            printer.sendRAWData(getAlignmentCmd(Alignment.RIGHT));

        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }

        // Sent after the try block, so listeners get it even when printer initialisation failed.
        EventFireHelper.firePrinterInitFinishedEvent();
    }


    @Override
    public void close() {

    }

    public void wakeUp() {

    }

    public void flushToPrinter() {

    }

    @Override
    public void cut() {
        printer.sendRAWData(new byte[]{});
    }

    @Override
    public void openDrawer() {
        printer.sendRAWData(new byte[]{});
    }

    public void print(String text) {
        // Null or empty text prints nothing at all, not even an alignment command.
        if (!StringUtils.isNullOrEmpty(text)) {
            try {
                String textForPrint = text;
                Boolean isEnabledCropOfDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(myContext);
                if (isEnabledCropOfDiacriticSigns) {
                    textForPrint = StringUtils.replaceHrLetters(textForPrint);
                }

                textForPrint = textForPrint.replaceAll("", "\n");
                // The position of the first newline separates the leading line that may hold the
                // order number from the rest.
                int serbianReceiptTotalFirstIndex = textForPrint.indexOf("\n");
                String orderNumberLabel = myContext.getString(R.string.kds_order_number_label);
                String receiptTotal;
                // An order number on the first line is printed large, the rest in the regular size
                if (serbianReceiptTotalFirstIndex != -1) {
                    // With a newline present, a first line that starts with the localized
                    // order-number label becomes the large part and everything after the newline
                    // the regular part; otherwise the whole text is regular and the large part is
                    // dropped by setting it to null.
                    String textForChecking = textForPrint.substring(0, serbianReceiptTotalFirstIndex - 0);
                    if (textForChecking.startsWith(orderNumberLabel)) {
                        receiptTotal = textForPrint.substring(serbianReceiptTotalFirstIndex + 1);
                        textForPrint = textForPrint.substring(0, serbianReceiptTotalFirstIndex - 0);
                    } else {
                        receiptTotal = textForPrint;
                        textForPrint = null;
                    }
                } else {
                    // Without a newline, text that starts with the label is printed entirely at
                    // the large size and the regular part is empty, so nothing follows it.
                    String textForChecking = textForPrint;
                    if (textForChecking.startsWith(orderNumberLabel)) {
                        receiptTotal = "";
                    } else {
                        receiptTotal = textForPrint;
                        textForPrint = null;
                    }
                }
                // Size 24 is set again right after the large part, so the regular part and later
                // calls go out at 24.
                if (textForPrint != null) {
                    printer.setFontSize(48.0F);
                    printText(textForPrint, Alignment.LEFT);
                    printer.setFontSize(24.0F);
                }
                // Every branch above assigns receiptTotal, so it is never null here; only an empty
                // string skips it.
                if (!receiptTotal.isEmpty()) {
                    printText(receiptTotal, Alignment.LEFT);
                }

            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        }
    }

    /**
     * The order is top printables, first part, the total between setBold(true) and setBold(false),
     * second part, then bottom printables.
     */
    @Override
    public void print(ReceiptPrintTextData data) {
        printPrintables(data.getTopPrintableList());
        print(data.getFirstPart());
        setBold(true);
        print(data.getTotalPart());
        setBold(false);
        print(data.getSecondPart());
        printPrintables(data.getBottomPrintableList());
    }

    /**
     * Unlike print, has no empty check and no try block, so failures reach the caller.
     */
    public void printBrandFooter(String text) {
        Boolean isEnabledCropOfDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(myContext);
        String textForPrint = text;
        if (isEnabledCropOfDiacriticSigns) {
            textForPrint = StringUtils.replaceHrLetters(textForPrint);
        }
        printText(textForPrint, Alignment.CENTER);
    }

    public void printQrCode(String text) {
        Log.i(TAG, "print qrcode=" + text);
        int qrSize = 0;
        Resources resources;
        // The QR size comes from a separate integer resource for companies in Serbia.
        if (((AdeoPOSApplication) myContext).getBasicData().isCompanyInSerbia()) {
            resources = myContext.getResources();
            qrSize = resources.getInteger(R.integer.rs_qr_code_size_80);
        } else {
            resources = myContext.getResources();
            qrSize = resources.getInteger(R.integer.qr_code_size_80);
        }

        Bitmap bmp = PrintCodeGenerator.generateQrCode(text, qrSize);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        // Resized once against the QR size and page width here, and again inside printImage
        // against image_size_80.
        bmp = BitmapUtil.resizeBitmap(bmp, qrSize, qrSize, myContext.getResources().getInteger(R.integer.page_width_80));
        printImage(bmp);
    }

    @Override
    public void printImage(Bitmap bitmap) {
        // Both limits come from integer resources, so image sizing changes without code changes.
        int maxImageSize = myContext.getResources().getInteger(R.integer.image_size_80);
        int maxPageWidth = myContext.getResources().getInteger(R.integer.page_width_80);
        bitmap = BitmapUtil.resizeBitmap(bitmap, maxImageSize, maxImageSize, maxPageWidth);
        printer.printImage(bitmap);
    }

    /**
     * A null or empty list prints nothing. For each item the image prints if present, one feed
     * line always follows, then the text if non-empty, then the extra feed if positive; an item
     * with text and a feed count of 2 prints feed(1), the text, then feed(2).
     */
    @Override
    public void printPrintables(List<Printable> printableList) {
        if (printableList != null && printableList.size() > 0) {
            for (Printable printable : printableList) {
                if (printable.getImage() != null) {
                    printImage(printable.getImage());
                }
                feed(1);
                if (StringUtils.isNotEmpty(printable.getText())) {
                    print(printable.getText());
                }
                if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines() > 0) {
                    feed(printable.getFeedNumOfLines());
                }
            }
        }
    }

    /**
     * Zero or a negative count still sends a left-alignment command followed by an empty text.
     */
    public void feed(int numberOfLines) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfLines; i++) {
            sb.append("\n");
        }
        printText(sb.toString(), Alignment.LEFT);
    }

    public void feedEnd() {
        feed(3);
    }

    private void printText(final String text, Alignment alingment) {
        printer.sendRAWData(getAlignmentCmd(alingment));
        printer.print(text, null);
    }

    private void setBold(boolean isBold) {
        if (isBold) {
            printer.sendRAWData(new byte[]{});
        } else {
            printer.sendRAWData(new byte[]{});
        }
    }

    /**
     * Builds a three-byte command: two fixed bytes, then 0x00, 0x01 or 0x02 for LEFT, CENTER or
     * RIGHT, so CENTER yields {0x1B, 0x61, 0x01}. A value matching no case keeps the third byte at
     * Java's default, the same as LEFT. Static so that init can send it directly.
     */
    public static byte[] getAlignmentCmd(Alignment alignment) {
        byte[] cmd = new byte[3];
        cmd[0] = 0x1B;
        cmd[1] = 0x61;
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
