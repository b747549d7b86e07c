/*
 * Drives a receipt printer through the PosApiHelper singleton from the com.ctk.sdk package, which
 * init stores for every output method. Each text line goes through printText, which sets alignment
 * and font, sends the string and then calls PrintStart, so each line is started on its own.
 * Bitmaps are sent with PrintBmp and no PrintStart of their own; the next text line or
 * flushToPrinter calls it. Receipts go out as top printables, three text parts, then bottom
 * printables. Drawer, cut, wake-up and close do nothing.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ctk.sdk.PosApiHelper;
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

public class PrinterCiontekImpl implements IPrinter {
    String TAG = PrinterCiontekImpl.class.getSimpleName();

    PosApiHelper posApiHelper;
    private Context mContext;
    @Override
    public void close() {

    }

    @Override
    public void init(Context context) {
        mContext = context;
        // Exceptions are only logged and posApiHelper may stay null, but the init-finished event
        // is fired either way.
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
            // Splits on LF or CRLF and drops trailing empty lines, so "a\nb\n\n" prints two lines;
            // a null text throws and is logged.
            String[] lines = text.split("\\r?\\n");
            for(String str: lines) {
                // This Cyrillic marker line is replaced by two bold lines, each followed by a
                // blank line because printText adds one more newline.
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
        // Serbian companies get a 408-pixel, level L code resized to 384 by 384; others get a
        // 280-pixel, level M code at that size.
        if (((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia()) {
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
                if (printable.getImage() != null) printImage(printable.getImage());
                // Runs for every printable, so one blank feed comes after each image slot even
                // when there is no image.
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
        // With the newline printText appends, feed(num) sends num+1 breaks and one PrintStart.
        printText(sb.toString(), Alignment.LEFT, false);
    }

    @Override
    public void feedEnd() {
        // feed(3) sends four line breaks and then calls PrintStart.
        feed(3);
    }

    @Override
    public void flushToPrinter() {
        posApiHelper.PrintStart();

    }



    //region Helper Methods
    private void printText(String printText, Alignment alignment, boolean isBold) {
        if(isBold){
            // Sends Alignment.ordinal(), so the enum's declaration order decides the value; bold
            // and normal differ only in the last font byte.
            posApiHelper.PrintSetAlign(alignment.ordinal());
            posApiHelper.PrintSetFont((byte)(0x18), (byte)(0x18), (byte)(0x33));
            posApiHelper.PrintStr(printText + "\n");
        }else {
            posApiHelper.PrintSetAlign(alignment.ordinal());
            posApiHelper.PrintSetFont((byte)(0x18), (byte)(0x18), (byte)(0x00));
            posApiHelper.PrintStr(printText + "\n");
        }

        // Runs after every string, including every feed, so a 40-line text leads to 40 PrintStart
        // calls.
        posApiHelper.PrintStart();
    }

    private void printBitmap(Bitmap image) {
        posApiHelper.PrintSetAlign(1);
        posApiHelper.PrintBmp(image);

    }

}
