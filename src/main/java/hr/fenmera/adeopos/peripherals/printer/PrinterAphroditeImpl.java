/*
 * Collects receipt text as HTML and sends it as a PRINT request to a Slovak fiscal service instead
 * of driving local hardware. print either stores text that already begins with "<html>" or builds
 * HTML for it through createHtmlLines. In both cases it replaces htmlForRequest rather than adding
 * to it, so flushToPrinter sends only the latest print. flushToPrinter wraps that HTML in a
 * PrintReq and sends it as JSON on the application's executor. The remaining printer operations do
 * nothing.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaFunction;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.SkFiscalRequestExecutor;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;

import java.util.List;

import sk.galmelia.ekasalib.model.req.PrintReq;

public class PrinterAphroditeImpl implements IPrinter {
    public static final String TAG = "PrinterAphroditeImpl";
    /**
     * Holds the HTML for the next flush. Starts empty and is never cleared after a send, so
     * flushing twice sends the same content again.
     */
    private String htmlForRequest = "";
    private Context mContext;
    private AdeoPOSApplication app;


    @Override
    public void init(Context context) {
        mContext = context;
        // init must run first and must receive the application object; any other Context type
        // makes this cast throw.
        app = ((AdeoPOSApplication) mContext);
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
    }

    @Override
    public void print(String text) {
        // Text that already starts with "<html>" is taken unchanged; anything else is wrapped in
        // the monospace div markup.
        if (!text.startsWith("<html>")) {
            createHtmlLines(text);
        } else {
            htmlForRequest = text;
        }
    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {


    }

    @Override
    public void printBrandFooter(String brandFooter) {

    }

    @Override
    public void printQrCode(String qrCode) {

    }

    @Override
    public void printImage(Bitmap bitmap) {
    }

    @Override
    public void printPrintables(List<Printable> printableReceiptLines) {

    }

    @Override
    public void flushToPrinter() {
        PrintReq printReq = new PrintReq(htmlForRequest, true, null);
        // The request is sent off the calling thread, so this method returns before the send
        // finishes and reports no result.
        app.getExecutorService().execute(() -> SkFiscalRequestExecutor.send(((AdeoPOSApplication) mContext), EKasaFunction.PRINT, printReq.toJsonString()));
    }

    public void createHtmlLines(String text) {
        // The outer div keeps monospace, pre-formatted, bold text so that column spacing in the
        // receipt lines survives. Each piece of the split goes into its own inner div.
        StringBuilder printHTML = new StringBuilder("<div style=\"font-family: monospace; white-space: pre; font-size:19; font-weight: bold;\">");
        try {
            String[] textToPrintSplit = text.split("");
            for (String line : textToPrintSplit) {
                String lineFormatedForPrint = line.replace(" ", "");
                printHTML.append("<div>").append(lineFormatedForPrint).append("</div>");
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
        // Appended outside the try block, so the outer div is closed even if the splitting loop
        // throws.
        printHTML.append("<br /></div>");

        htmlForRequest = printHTML.toString();
    }

    @Override
    public void feed(int linecount) {
    }

    @Override
    public void feedEnd() {
    }

    @Override
    public void cut() {

    }

    @Override
    public void openDrawer() {
    }

    @Override
    public void wakeUp() {

    }

}
