/*
 * Drives a receipt printer through the vendor PosApiHelper singleton that init stores and every
 * output method then uses. Text is optionally stripped of diacritics, split into lines and sent
 * one line at a time, each with an alignment and a font setting. Images and QR bitmaps are sent
 * with a fixed alignment. Receipts go out as top printables, three text parts, then bottom
 * printables. PrintStart is called only from flushToPrinter in this class, while drawer, cut,
 * wake-up and close do nothing.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

import vpos.apipackage.PosApiHelper;

public class PrinterCiontekCS10Impl implements IPrinter {
    String TAG = PrinterCiontekCS10Impl.class.getSimpleName();

    PosApiHelper posApiHelper;
    private Context mContext;
    @Override
    public void close() {

    }

    @Override
    public void init(Context context) {
        mContext = context;
        // Any exception is only logged, so posApiHelper can stay null; the init-finished event
        // below is still fired, and listeners run whether or not setup worked.
        try {
            Log.i(TAG, "Called init()");
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(3, 0x18, 0x18, 0);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void print(String text) {
        try {
            boolean isReplaceDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext);
            if (isReplaceDiacriticSigns) text = StringUtils.replaceHrLetters(text);
            // Splits on LF or CRLF; String.split drops trailing empty strings, so "a\nb\n\n" gives
            // two lines. A null text throws here and is only logged.
            String[] lines = text.split("\\r?\\n");
            for(String str: lines) {
                // A line containing this Cyrillic marker is not printed as is but replaced by two
                // bold lines; since printText appends another newline, each is followed by a blank
                // line.
                if (str.contains("ОВО НИЈЕ ФИСКАЛНИ РАЧУН")) {
                    printText("====ОВО НИЈЕ====\n", Alignment.LEFT, true);
                    printText("=ФИСКАЛНИ РАЧУН=\n", Alignment.LEFT, true);
                } else {
                    printText(str, Alignment.LEFT, false);
                }
            }
        } catch (Exception ex) {
           LoggingUtil.e(TAG, ex);
        }
    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {
        // Printables and text parts go out in this fixed order, and each text part passes through
        // print(String) for filtering and splitting.
        printPrintables(printTextData.getTopPrintableList());
        print(printTextData.getFirstPart());
        print(printTextData.getTotalPart());
        print(printTextData.getSecondPart());
        printPrintables(printTextData.getBottomPrintableList());
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public void printBrandFooter(String brandTitle) {
        printText(brandTitle, Alignment.CENTER, false);
    }

    @Override
    public void printQrCode(String qrData) {
        Bitmap qrCode;
        if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia()) {
            // Serbian companies get a 408-pixel, low error-correction code scaled to 384 by 384;
            // all others get a 280-pixel, medium error-correction code with no resize. The
            // ARGB_8888 copy gives a fixed pixel format before printing.
            qrCode = PrintCodeGenerator.generateQrCode(qrData, 102 * 4, ErrorCorrectionLevel.L, 0);
            qrCode = qrCode.copy(Bitmap.Config.ARGB_8888, false);
            qrCode = BitmapUtil.resizeBitmap(qrCode,96 * 4,96 * 4, 0);
        } else {
            qrCode = PrintCodeGenerator.generateQrCode(qrData, 70 * 4, ErrorCorrectionLevel.M, 0);
            qrCode = qrCode.copy(Bitmap.Config.ARGB_8888, false);
        }

        feed(1);
        printBitmap(qrCode);
        feed(1);
    }

    @Override
    public void printImage(Bitmap bitmap) {
        printBitmap(bitmap);
    }

    @Override
    public void printPrintables(List<Printable> printables) {
        if (printables != null && printables.size() > 0) {
            for (Printable printable : printables) {
                // feed(1) runs for every printable, with or without an image; a null or zero feed
                // count adds nothing more.
                if (printable.getImage() != null) printImage(printable.getImage());
                feed(1);
                if (StringUtils.isNotEmpty(printable.getText())) print(printable.getText());
                if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines() > 0) {
                    feed(printable.getFeedNumOfLines());
                }
            }
        }
    }

    @Override
    public void wakeUp() {

    }

    @Override
    public void cut() {

    }

    @Override
    public void feed(int num) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < num; i++) {
            sb.append("\n");
        }
        // printText appends its own newline, so feed(num) sends num+1 line breaks: feed(1) sends
        // two and feed(0) one.
        printText(sb.toString(), Alignment.LEFT, false);
    }

    @Override
    public void feedEnd() {
        // Goes straight to PrintStr without setting alignment or font, so it keeps whatever the
        // last printText call set.
        posApiHelper.PrintStr("\n\n\n\n\n\n\n\n\n\n");
    }

    @Override
    public void flushToPrinter() {
        posApiHelper.PrintStart();

    }



    //region Helper Methods
    private void printText(String printText, Alignment alignment, boolean isBold) {
        if(isBold){
            // The Alignment ordinal is sent as the alignment value, so reordering that enum
            // changes what the printer receives. The two branches differ only in the last font
            // byte.
            posApiHelper.PrintSetAlign(alignment.ordinal());
            posApiHelper.PrintSetFont((byte)(0x18), (byte)(0x18), (byte)(0x33));
            posApiHelper.PrintStr(printText + "\n");
        }else {
            posApiHelper.PrintSetAlign(alignment.ordinal());
            posApiHelper.PrintSetFont((byte)(0x18), (byte)(0x18), (byte)(0x00));
            posApiHelper.PrintStr(printText + "\n");
        }
    }

    private void printBitmap(Bitmap image) {
        // Every bitmap is sent with alignment 1, regardless of the alignment last used for text.
        posApiHelper.PrintSetAlign(1);
        posApiHelper.PrintBmp(image);

    }

}
