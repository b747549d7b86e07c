/*
 * Lays out a receipt as a single page for a CtPrint device. Nothing is drawn while content
 * arrives: printText and printBitmap record PageOp closures with a fixed y position and move
 * currentY down the page. flushToPrinter then sizes the page to the content, replays every
 * recorded op, prints, and resets for the next receipt. init must run first, since it creates the
 * printer, clears state, picks the bold monospace typeface and measures the character width that
 * sets how many characters fit on a line. Feeds only add vertical space, while cut, wakeUp,
 * feedEnd and openDrawer do nothing.
 */
package hr.fenmera.adeopos.peripherals.printer;

import CTOS.CtPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.PrintCodeGeneratorZxing;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PrinterCastlesSaturnImpl implements IPrinter {

    /**
     * Placeholder page height used between flushes, before the real content height is known.
     */
    private static final int INITIAL_PAGE_HEIGHT = 10000;
    private static final int PAPER_WIDTH = 384; // printable width in pixels
    /**
     * Vertical step in pixels for one regular line, for empty lines and for each feed line.
     */
    private static final int LINE_HEIGHT = 30;  // regular line height in pixels
    private static final int BOTTOM_MARGIN_LINES = 5; // extra feed lines at end of receipt
    String TAG = "PrinterCastlesSaturnImpl";
    private CtPrint printer;
    private Context mContext;
    private final int REGULAR_FONT_SIZE = 20;
    private final int REGULAR_Y_SIZE = 24;
    private final int MEDIUM_FONT_SIZE = 26;
    private final int MEDIUM_Y_SIZE = 30;
    private final int DOUBLE_FONT_SIZE = 40;
    private final int DOUBLE_Y_SIZE = 46;
    private static final int STROKE_WIDTH = 2;


    /**
     * One recorded draw call. Ops are kept rather than drawn at once so the final page height can
     * be worked out before initPage in flushToPrinter.
     */
    private interface PageOp { void replay(CtPrint printer) throws Exception; }
    private final List<PageOp> pageOps = new ArrayList<>();
    private Typeface monospaceTypeface;
    /**
     * The default of 12 stays in use if init fails before measureCharWidth runs.
     */
    private float regularCharWidth = 12f;

    @Override
    public void init(Context context) {
        mContext = context;
        try {
            Log.i(TAG, "Called init()");
            printer = new CtPrint();

            // register print callback for debugging
            printer.setPrintCallback(new CtPrint.PrintCallback() {
                @Override public void onPrintBuffer(int width, int height, byte[] buffer) {
                    Log.d(TAG, "onPrintBuffer width=" + width + " height=" + height
                            + " bufLen=" + (buffer == null ? 0 : buffer.length));
                }
            });

            // initialize the long receipt page
            printer.initPage(INITIAL_PAGE_HEIGHT);
            printer.setAlign(1);

            currentY = 0;
            pageOps.clear();
            // The typeface must be set before measureCharWidth, because the measurement reads it.
            monospaceTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
            regularCharWidth = measureCharWidth(REGULAR_FONT_SIZE);
        } catch (Exception e) {
        LoggingUtil.e(TAG, e);
        }
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
        try {
            // printer stays null if init never ran or failed before creating it.
            if (printer != null) {
                printer.disconnect();
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void print(String text) {
        try {
            String printText;
            if (PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext))
                printText = StringUtils.replaceHrLetters(text);
            else
                printText = text;
            printText = printText.replaceAll("", "");
            // Empty input adds nothing, not even a blank line's height.
            if (printText.isEmpty()) return;
            // A negative limit keeps trailing empty strings, so trailing blank lines still move
            // currentY.
            String[] lines = printText.split("", -1);

            for (String line : lines) {
                if (line.isEmpty()) {
                    // Blank lines add space but record no op.
                    currentY += LINE_HEIGHT; // add empty line height
                } else if (line.contains("ОВО НИЈЕ ФИСКАЛНИ РАЧУН")) {
                    // The line is replaced by two 16-character double-size lines. With a 12-pixel
                    // char width a double line holds 384 / (12 * 2) = 16 characters, so each line
                    // fits exactly.
                    printText("====ОВО НИЈЕ====", Alignment.LEFT, DOUBLE_FONT_SIZE, DOUBLE_Y_SIZE);
                    printText("=ФИСКАЛНИ РАЧУН=", Alignment.LEFT, DOUBLE_FONT_SIZE, DOUBLE_Y_SIZE);
                } else if (line.startsWith(mContext.getString(R.string.kds_order_number_label))) {
                    // Order-number lines use the medium size; everything else falls through to
                    // regular.
                    printText(line, Alignment.LEFT, MEDIUM_FONT_SIZE, MEDIUM_Y_SIZE);
                } else {
                    printText(line, Alignment.LEFT, REGULAR_FONT_SIZE, REGULAR_Y_SIZE);
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void flushToPrinter() {
        try {
            // page is sized to the collected content plus a bottom margin
            int pageHeight = currentY + BOTTOM_MARGIN_LINES * LINE_HEIGHT;
            printer.initPage(pageHeight);
            printer.setAlign(1);
            for (PageOp op : pageOps) {
                op.replay(printer);
            }
            printer.printPage();
            pageOps.clear();
            currentY = 0;
            // Brings the printer back to the same state init left it in, ready for the next round
            // of recorded ops.
            printer.initPage(INITIAL_PAGE_HEIGHT);
            printer.setAlign(1);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {
        printPrintables(printTextData.getTopPrintableList());
        print(printTextData.getFirstPart());
        print(printTextData.getTotalPart());
        print(printTextData.getSecondPart());
        printPrintables(printTextData.getBottomPrintableList());
    }

    @Override
    public void printBrandFooter(String brandFooter) {
        // fitToWidth pads the footer to the full line width with spaces, so it reaches the device
        // as a full-width line.
        printText(brandFooter, Alignment.CENTER, REGULAR_FONT_SIZE, REGULAR_Y_SIZE);
    }

    @Override
    public void printQrCode(String qrCode) {

        Log.i(TAG, "print qrcode=" + qrCode);
        int qrCodeSize = mContext.getResources().getInteger(R.integer.qr_code_size_57);

        Bitmap qrCodeBitmap = null;
        // For Serbia or Montenegro the QR code comes from the zxing generator at 432 pixels with
        // error level L and is scaled to the 384-pixel paper width. Montenegro then resizes it
        // again to the 57 mm QR size.
        if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia() || ((AdeoPOSApplication) mContext).getBasicData().isCompanyInMontenegro()) {
            ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
            try {
                qrCodeBitmap = Bitmap.createScaledBitmap(PrintCodeGeneratorZxing.generateQrCode(qrCode, 432, errorCorrectionLevel, 0), PAPER_WIDTH, PAPER_WIDTH, true);
                if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInMontenegro()) {
                    qrCodeBitmap = BitmapUtil.resizeBitmap(qrCodeBitmap, qrCodeSize, qrCodeSize, mContext.getResources().getInteger(R.integer.page_width_57));
                }
            } catch (WriterException e) {
                // On a WriterException qrCodeBitmap stays null, so printBitmap adds nothing and
                // only this error text is printed.
                print("Error printing QR code");
                LoggingUtil.e(TAG, "Error creating QR code", e);
                Log.d(TAG, "", e);
            }
        } else {
            Bitmap bitmap = PrintCodeGenerator.generateQrCode(qrCode, qrCodeSize);
            qrCodeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            qrCodeBitmap = BitmapUtil.resizeBitmap(qrCodeBitmap, qrCodeSize, qrCodeSize, mContext.getResources().getInteger(R.integer.page_width_57));
        }

        printBitmap(qrCodeBitmap);
    }

    @Override
    public void printImage(Bitmap bitmap) {
        printBitmap(BitmapUtil.resizeBitmap(bitmap, mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.page_width_57)));
    }

    @Override
    public void printPrintables(List<Printable> printableList) {
        if (printableList != null && printableList.size() > 0) {
            for (Printable printable : printableList) {
                if (printable.getImage() != null) {
                    printImage(printable.getImage());
                }
                // One feed line is always added after the image slot, even when the item has no
                // image.
                feed(1);
                if (StringUtils.isNotEmpty(printable.getText()))
                    print(printable.getText());
                if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines() > 0)
                    feed(printable.getFeedNumOfLines());
            }
        }
    }

    @Override
    public void feed(int lineCount) {
        // Only moves currentY, 30 pixels per line; a count of 0 or below adds nothing.
        for (int i = 0; i < lineCount; i++) {
            currentY += LINE_HEIGHT;
        }
    }

    @Override
    public void feedEnd() {

    }

    @Override
    public void cut() {

    }

    @Override
    public void wakeUp() {

    }

    @Override
    public void openDrawer() {

    }


    private void printText(final String text, final Alignment alignment, final int xSize, final int ySizeFinal) {
        try {
            // The measured regular width is scaled by the font size. With 12 pixels: regular (20)
            // gives 384 / 12 = 32 characters, medium (26) gives floor(384 / 15.6) = 24, and double
            // (40) gives 16.
            int charsPerLine = (int) Math.floor(PAPER_WIDTH / (regularCharWidth * (xSize / (float) REGULAR_FONT_SIZE)));
            final String fitted = fitToWidth(text, charsPerLine);
            // y is the text's baseline: a line taller than the regular one goes lower by the
            // difference, and so does the next line, so that it keeps clear of both.
            final int y = currentY + ySizeFinal - REGULAR_Y_SIZE;
            pageOps.add(new PageOp() {
                @Override
                public void replay(CtPrint printer) throws Exception {
                    // The alignment is applied at replay time, just before each draw, so it is not
                    // carried over from the previous op.
                    switch (alignment) {
                        case LEFT:
                            printer.setAlign(1);
                            break;
                        case CENTER:
                            printer.setAlign(2);
                            break;
                        case RIGHT:
                            printer.setAlign(3);
                            break;
                    }
                    printer.drawText(0, y, fitted, xSize, ySizeFinal, STROKE_WIDTH, Color.BLACK, true, 0.0f, false, false, monospaceTypeface);
                }
            });
            // A regular line advances 30 pixels, medium 36 and double 52.
            currentY += LINE_HEIGHT + ySizeFinal - REGULAR_Y_SIZE;
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * A null becomes an empty string padded to the full width. Longer text is cut off and shorter
     * text is padded with spaces, so the result is always exactly width characters when width is 0
     * or more.
     */
    private static String fitToWidth(String text, int width) {
        if (text == null) return "";
        if (text.length() == width) return text;
        if (text.length() > width) return text.substring(0, width);
        StringBuilder sb = new StringBuilder(width);
        sb.append(text);
        while (sb.length() < width) sb.append(' ');
        return sb.toString();
    }

    /**
     * Uses the same bold monospace paint settings as drawing, so printText's characters-per-line
     * count matches what is drawn.
     */
    private float measureCharWidth(int fontSize) {
        Paint paint = new Paint();
        paint.setTypeface(monospaceTypeface);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(true);
        return paint.measureText("");
    }

    /**
     * Y offset in pixels where the next item goes on the page being built. It is reset to 0 in
     * init and after each flush.
     */
    private int currentY = 0;

    private void printBitmap(final Bitmap bitmap) {
        // A null bitmap, as left by a failed QR generation, records nothing and moves nothing.
        if (bitmap == null) return;
        try {
            final int y = currentY;
            int imageHeight = bitmap.getHeight();
            pageOps.add(new PageOp() {
                @Override
                public void replay(CtPrint printer) throws Exception {
                    // The image is drawn centred, and left alignment is restored for the text ops
                    // that follow.
                    printer.setAlign(2);
                    printer.drawImage(bitmap, 0, y);
                    printer.setAlign(1);
                }
            });
            // For example, a 384-pixel QR code moves currentY down 384 + 30 = 414.
            currentY += imageHeight + LINE_HEIGHT;
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }
}
