/*
 * Renders receipts to an image instead of sending device commands. Each print call only records a
 * drawing step at the current height and advances currentY, so the page height is known before
 * anything is drawn. flushToPrinter allocates a bitmap of exactly that height, replays the steps,
 * stores the PNG, builds the xPOS printing request and resets the queue. init must run first
 * because it sets the context, paper width and paint.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import hr.fenmera.adeopos.ImageUriProvider;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.xpos.CardPaymentClientXPosImpl;
import hr.fenmera.adeopos.integration.payment.card.xpos.XPosAction;
import hr.fenmera.adeopos.integration.payment.card.xpos.XPosTransactionRequest;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Prints through the xPOS financial app: everything queued is drawn on one bitmap of the paper
 * width, flushToPrinter saves it as a PNG in the cache folder "images" (read by the app through
 * ImageUriProvider) and asks PosActivity to start the app with a printing request naming it.
 */
public class PrinterGalmeliaXPosImpl implements IPrinter {
    public static final String TAG = "PrinterGalmeliaXPosImpl";
    private static final String IMAGES_FOLDER = "images";
    private static final int TEXT_SIZE = 20;   // 32 monospace characters across 384 dots
    private static final int LINE_HEIGHT = 24; // text line height in dots

    /**
     * A deferred drawing step; each one captures its own y, so placement does not depend on when
     * it is replayed.
     */
    private interface PageOp { void draw(Canvas canvas); }
    private final List<PageOp> pageOps = new ArrayList<>();
    /**
     * Running height in dots of everything queued; it is both the y of the next row and the final
     * bitmap height.
     */
    private int currentY = 0;
    private int pageWidth;
    private Paint textPaint;
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
        // Uses the 57 paper width from resources on every device.
        pageWidth = context.getResources().getInteger(R.integer.page_width_57);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        // Nothing here waits on the device, so the event fires as soon as the paint is ready.
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
    }

    @Override
    public void print(String text) {
        // Each line, split on \n or \r\n, becomes one left-aligned row. split drops trailing empty
        // lines, but empty lines in the middle still take a row.
        for (String line : text.split("\\r?\\n")) {
            printText(line, Alignment.LEFT);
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
        printText(brandFooter, Alignment.CENTER);
    }

    @Override
    public void printQrCode(String qrData) {
        // The QR bitmap is generated at the configured size, centred, and given a blank row above
        // and below.
        int qrCodeSize = mContext.getResources().getInteger(R.integer.qr_code_size_57);
        feed(1);
        printBitmap(PrintCodeGenerator.generateQrCode(qrData, qrCodeSize));
        feed(1);
    }

    @Override
    public void printImage(Bitmap bitmap) {
        int imageSize = mContext.getResources().getInteger(R.integer.image_size_57);
        printBitmap(BitmapUtil.resizeBitmap(bitmap, imageSize, imageSize, 0));
    }

    @Override
    public void printPrintables(List<Printable> printables) {
        if (printables != null && printables.size() > 0) {
            for (Printable printable : printables) {
                if (printable.getImage() != null) printImage(printable.getImage());
                // A blank row is fed for every printable, even one without an image.
                feed(1);
                if (StringUtils.isNotEmpty(printable.getText())) print(printable.getText());
                // Null or zero feeds nothing extra.
                if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines() > 0) {
                    feed(printable.getFeedNumOfLines());
                }
            }
        }
    }

    @Override
    public void feed(int numOfLines) {
        // Feeding only moves the cursor, so the gap stays white on the page. Example: feed(3) adds
        // 3 × 24 = 72 dots.
        currentY += numOfLines * LINE_HEIGHT;
    }

    @Override
    public void feedEnd() {
        feed(3);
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

    /**
     * Nothing queued (as after opening the drawer) sends nothing.
     */
    @Override
    public void flushToPrinter() {
        if (pageOps.isEmpty()) {
            return;
        }
        try {
            // Height is the sum of every row and image queued; the white fill gives a plain page
            // under the black text.
            Bitmap page = Bitmap.createBitmap(pageWidth, currentY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            for (PageOp op : pageOps) {
                op.draw(canvas);
            }

            XPosTransactionRequest request = new XPosTransactionRequest();
            request.setAction(XPosAction.PRINTING.toString());
            // A random UUID is used as both the transaction id and the file name, so each flush
            // writes a new file.
            request.setTransactionId(UUID.randomUUID().toString());
            File folder = new File(mContext.getCacheDir(), IMAGES_FOLDER);
            // Creates the folder on first use; when it already exists this changes nothing.
            folder.mkdirs();
            String name = request.getTransactionId() + ".png";
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // PNG ignores the quality value; try-with-resources closes the file before its URI
                // is handed out.
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Uri imageUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(new ImageUriProvider().getAuthority()).appendPath(name).build();
            request.setImageUri(imageUri.toString());

            // the request as CardPaymentClientXPosImpl sends it, with read access to the image
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(CardPaymentClientXPosImpl.XPOS_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, new Gson().toJson(request));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Grants the receiving app read access to the content URI carried in the intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // PosActivity starts the app from the event: on the main thread, not the print task's
            new Handler(Looper.getMainLooper()).post(() -> EventFireHelper.fireGalmeliaXPosReadyForPrintingEvent(intent));
        } catch (Exception e) {
            // The error is only logged, and the queue is still cleared below, so a failed page is
            // dropped rather than mixed into the next receipt.
            LoggingUtil.e(TAG, e);
        }
        // Resetting after every attempt limits each flush to content queued since the previous
        // one.
        pageOps.clear();
        currentY = 0;
    }

    private void printText(final String text, final Alignment alignment) {
        // drawText places text by its baseline, so the row's top plus the text size keeps the
        // glyphs inside the 24-dot row. Example: at currentY 48 the baseline is 68.
        final int y = currentY + TEXT_SIZE;
        pageOps.add(canvas -> {
            // The paint is shared, so alignment is set again on every replay. CENTER draws around
            // the page middle; any other alignment starts at the left edge.
            textPaint.setTextAlign(alignment == Alignment.CENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
            canvas.drawText(text, alignment == Alignment.CENTER ? pageWidth / 2f : 0, y, textPaint);
        });
        currentY += LINE_HEIGHT;
    }

    private void printBitmap(final Bitmap bitmap) {
        final int y = currentY;
        // Centred across the page: if the page is 384 dots, a 200-dot bitmap starts at x 92.
        pageOps.add(canvas -> canvas.drawBitmap(bitmap, (pageWidth - bitmap.getWidth()) / 2f, y, null));
        currentY += bitmap.getHeight();
    }
}
