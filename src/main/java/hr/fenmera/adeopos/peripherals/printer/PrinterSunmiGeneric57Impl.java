/*
 * Adapts the IPrinter calls to the shared SunmiPrintHelper, which init fetches, binds to its
 * service and sets to left alignment; the printing methods use printer and mContext without null
 * checks, so init must come first. Every text path except feedEnd ends in printText, which sends
 * an alignment command from ESCUtil and prints at one of three font sizes, pausing 100 ms after
 * any size above regular. print(String) picks the size for each piece of text, and images and QR
 * codes are resized against the 57 integer resources before printer.printBitmap.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.peripherals.printer.sunmi.generic.ESCUtil;
import hr.fenmera.adeopos.peripherals.printer.sunmi.generic.SunmiPrintHelper;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.PrintCodeGeneratorZxing;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrinterSunmiGeneric57Impl implements IPrinter {
    String TAG = PrinterSunmiGeneric57Impl.class.getSimpleName();
    /**
     * Stays null if init throws before the assignment, and every later print call then fails.
     */
    private SunmiPrintHelper printer;
    /**
     * printQrCode casts this to AdeoPOSApplication, so init must receive the application object.
     */
    private Context mContext;
    /**
     * printText compares against this size to decide whether to pause after printing.
     */
    private final float REGULAR_FONT_SIZE = 24.0f;
    private final float MEDIUM_FONT_SIZE = 30.0f;
    private final float DOUBLE_FONT_SIZE = 48.0f;

    @Override
    public void init(Context context) {
        mContext = context;
        try {
            Log.i(TAG, "Called init()");
            printer = SunmiPrintHelper.getInstance();
            printer.initSunmiPrinterService(context);
            printer.sendRawData(getAlignmentCmd(Alignment.LEFT));
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
        // Placed after the try block, so the event fires even when the print service failed to
        // bind.
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {

    }

    public void print(String text) {
        try {
            // A null text fails inside this try block and is only logged; the preference is read
            // again on every call.
            boolean isEnabledCropOfDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext);
            String textForPrint = text;
            if (isEnabledCropOfDiacriticSigns) {
                textForPrint = StringUtils.replaceHrLetters(textForPrint);
            }
            String[] lines = textForPrint.split("");
            // Each piece from the split is printed on its own, and the branch below chooses its
            // size and whether a newline is added.
            for (String line : lines) {
                // A piece containing the marker phrase is replaced entirely by two fixed
                // double-size lines, each ending in its own newline; the rest of that piece is not
                // printed.
                if (line.contains("ОВО НИЈЕ ФИСКАЛНИ РАЧУН")) {
                    printText("====ОВО НИЈЕ====" + "\n", Alignment.LEFT, DOUBLE_FONT_SIZE);
                    printText("=ФИСКАЛНИ РАЧУН=" + "\n", Alignment.LEFT, DOUBLE_FONT_SIZE);
                } else {
                    // Order-number text is printed at medium size without an added newline, while
                    // regular text gets one.
                    if (line.startsWith(mContext.getString(R.string.kds_order_number_label))) {
                        printText(line, Alignment.LEFT, MEDIUM_FONT_SIZE);
                    } else {
                        printText(line + "\n", Alignment.LEFT, REGULAR_FONT_SIZE);
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void print(ReceiptPrintTextData data) {
        // Printables are printed before and after the three text parts, and the total part gets no
        // special formatting.
        printPrintables(data.getTopPrintableList());
        print(data.getFirstPart());
        print(data.getTotalPart());
        print(data.getSecondPart());
        printPrintables(data.getBottomPrintableList());
    }

    @Override
    public void printImage(Bitmap bitmap) {
        // Both limits come from integer resources for this page size.
        int maxImageSize = mContext.getResources().getInteger(R.integer.image_size_57);
        int maxPageWidth = mContext.getResources().getInteger(R.integer.page_width_57);
        bitmap = BitmapUtil.resizeBitmap(bitmap, maxImageSize, maxImageSize, maxPageWidth);
        printer.printBitmap(bitmap);
    }

    @Override
    public void printPrintables(List<Printable> printableList) {
        // A null or empty list prints nothing. Each item prints its image if present, one feed
        // line always, its text if non-empty, then its extra feed lines if positive.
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
     * Skips the diacritic replacement that print applies and prints centered at regular size.
     */
    public void printBrandFooter(String text) {
        printText(text, Alignment.CENTER, REGULAR_FONT_SIZE);
    }

    public void printQrCode(String text) {
        Log.i(TAG, "print qrcode=" + text);
        Bitmap bitmap = null;
        int bmp_size = mContext.getResources().getInteger(R.integer.qr_code_size_57);
        // Companies in Serbia or Montenegro get a ZXing code generated at 432 pixels with error
        // correction level L and scaled to 384 by 384; Montenegro then also goes through the
        // resource-based resize. Other companies use PrintCodeGenerator at the resource size.
        if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia() || ((AdeoPOSApplication) mContext).getBasicData().isCompanyInMontenegro()) {
            ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
            try {
                bitmap = PrintCodeGeneratorZxing.generateQrCode(text, 432, errorCorrectionLevel, 0);
                bitmap = Bitmap.createScaledBitmap(bitmap, 384, 384, true);
                if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInMontenegro()) {
                    bitmap = BitmapUtil.resizeBitmap(bitmap, bmp_size, bmp_size, mContext.getResources().getInteger(R.integer.page_width_57));
                }
            } catch (WriterException e) {
                // When generation fails, this message is printed as text and bitmap stays null.
                print("Error printing QR code");
                LoggingUtil.e(TAG, "Error creating QR code", e);
                Log.d(TAG, "", e);
            }
        } else {
            Bitmap bmp = PrintCodeGenerator.generateQrCode(text, bmp_size);
            bitmap = bmp.copy(Bitmap.Config.ARGB_8888, false);
            bitmap = BitmapUtil.resizeBitmap(bitmap, bmp_size, bmp_size, mContext.getResources().getInteger(R.integer.page_width_57));
        }

        // Uses the helper's own feed around the image, so no alignment or font-size command is
        // sent for these lines.
        printer.feed(1);
        printer.printBitmap(bitmap);
        printer.feed(1);
    }

    public void feed(int numberOfLines) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfLines; i++) {
            sb.append("\n");
        }
        printText(sb.toString(), Alignment.LEFT, REGULAR_FONT_SIZE);

    }

    /**
     * Calls the helper's feed directly, so unlike feed it sends no alignment command or newline
     * text.
     */
    public void feedEnd() {
        printer.feed(6);
    }

    @Override
    public void cut() {

    }

    @Override
    public void openDrawer() {
        printer.sendRawData(new byte[]{});
    }

    private void printText(final String text, Alignment alignment, float fontSize) {
        printer.sendRawData(getAlignmentCmd(alignment));
        // Only the medium and double sizes trigger the 100 ms pause; regular text prints without
        // waiting.
        if (fontSize > REGULAR_FONT_SIZE) {
            printer.printText(text, fontSize, true, false);
            sleep(100);
        } else {
            printer.printText(text, fontSize, true, false);
        }
    }


    /**
     * The three-byte array is only a default; each matched case replaces it with the ESCUtil
     * command, and an unmatched value returns the fresh array unchanged.
     */
    public static byte[] getAlignmentCmd(Alignment alignment) {
        byte[] cmd = new byte[3];
        switch (alignment) {
            case LEFT:
                cmd = ESCUtil.alignLeft();
                break;
            case CENTER:
                cmd = ESCUtil.alignCenter();
                break;
            case RIGHT:
                cmd = ESCUtil.alignRight();
                break;
        }
        return cmd;
    }

    /**
     * Any exception from the sleep is printed and swallowed, so printing continues.
     */
    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void wakeUp() {

    }

    @Override
    public void flushToPrinter() {

    }
}
