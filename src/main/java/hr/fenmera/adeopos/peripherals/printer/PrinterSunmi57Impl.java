/*
 * Adapts the IPrinter calls to a V1Printer that init creates, so init must run before any
 * printing: every print path uses the printer field, and print reads preferences through the
 * stored context. Text from print, printBrandFooter and feed goes to printText, which runs a
 * TextPrintRunnable (begin transaction, set alignment, print, commit) and then pauses 100 ms. QR
 * codes become a bitmap that printBitmap prints in its own transaction, inside a task given to
 * ThreadPoolManager. Cut, drawer, wake-up, flush, image and printable calls do nothing here.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sunmi.impl.V1Printer;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.peripherals.printer.mht.ThreadPoolManager;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrinterSunmi57Impl implements IPrinter {
    String TAG = PrinterSunmi57Impl.class.getSimpleName();
    /**
     * Stays null if the V1Printer constructor throws in init; print then logs the resulting
     * exception through its catch, while printBrandFooter and feed let it reach the caller.
     */
    private V1Printer printer;
    /**
     * Kept only so that print and printBrandFooter can read the diacritic preference.
     */
    private Context mContext;

    public PrinterSunmi57Impl() {

        try {
            Log.i(TAG, "Called PrinterSunmi57Impl()");
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }

    }

    @Override
    public void init(Context context) {
        try {
            Log.i(TAG, "Called init()");
            mContext = context;
            printer = new V1Printer(context);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
        // Sits after the try block, so the finished event is sent whether or not the printer was
        // created.
        EventFireHelper.firePrinterInitFinishedEvent();
    }


    @Override
    public void close() {
        try {
            Log.i(TAG, "Called close():after ->");
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    public void wakeUp() {
    }

    public void flushToPrinter() {

    }

    public void cut() {

    }

    public void openDrawer() {

    }


    public void print(String text) {
        try {

            // The preference is read on every call, so changing it takes effect on the next print
            // without calling init again.
            Boolean isEnabledCropOfDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext);
            String textForPrint = text;
            if (isEnabledCropOfDiacriticSigns) {
                textForPrint = StringUtils.replaceHrLetters(textForPrint);
            }
            final String finalText = textForPrint.replaceAll("", "\n");

            printText(finalText, 0);

        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Each part goes through print separately, so each gets its own diacritic handling, its own
     * transaction and its own 100 ms pause, in the order first, total, second.
     */
    @Override
    public void print(ReceiptPrintTextData data) {
        print(data.getFirstPart());
        print(data.getTotalPart());
        print(data.getSecondPart());
    }

    @Override
    public void printImage(Bitmap bitmap) {

    }

    @Override
    public void printPrintables(List<Printable> printableList) {

    }

    /**
     * Has no try block, unlike print, so a preference or printer failure propagates to the caller.
     */
    public void printBrandFooter(String text) {
        Boolean isEnabledCropOfDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext);
        String textForPrint = text;
        if (isEnabledCropOfDiacriticSigns) {
            textForPrint = StringUtils.replaceHrLetters(textForPrint);
        }
        printText(textForPrint, 49);
    }

    /**
     * The generated 200-pixel bitmap is copied as an immutable ARGB_8888 bitmap before printing.
     */
    public void printQrCode(String text) {
        Log.i(TAG, "print qrcode=" + text);
        Bitmap bmp = PrintCodeGenerator.generateQrCode(text, 200);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        // printBitmap hands the job to ThreadPoolManager.executeTask instead of printing inline
        // the way printText does.
        printBitmap(bmp);
    }

    /**
     * Builds one newline per requested line; zero or a negative count gives an empty string, which
     * still opens and commits a transaction and waits 100 ms.
     */
    public void feed(int numberOfLines) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfLines; i++) {
            sb.append("\n");
        }
        printText(sb.toString(), 0);
    }

    public void feedEnd() {
        feed(5);
    }

    /**
     * The 100 ms sleep follows every text job, spacing consecutive transactions.
     */
    private void printText(final String text, final int aliment) {
        TextPrintRunnable runnable = new TextPrintRunnable(text, aliment);
        Thread t = new Thread(runnable);
        try {
            t.run();
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sleep(100);
    }

    private void printBitmap(final Bitmap bitmap) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                printer.beginTransaction();
                printer.setAlignment(1);
                printer.printBitmap(bitmap);
                printer.lineWrap(3);
                printer.commitTransaction();
            }
        });
    }

    /**
     * Reads the outer printer field when it runs, so it must only run after init has set that
     * field; each instance prints its text inside one transaction.
     */
    class TextPrintRunnable implements Runnable {
        String text;
        int alignment;

        TextPrintRunnable(String text, int alignment) {
            this.text = text;
            this.alignment = alignment;

        }

        @Override
        public void run() {
            printer.beginTransaction();
            printer.setAlignment(alignment);
            printer.printText(text);
            printer.commitTransaction();
        }
    }


    /**
     * Any exception from the sleep is printed and swallowed, so the caller always continues.
     */
    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
