/*
 * Collects every print command as ESC/POS bytes in one in-memory queue and sends the whole queue
 * over the Bluetooth link in a single write. init must run first: it stores the context that later
 * methods read settings and resources from, opens the link, and queues the bytes that head the
 * first job. The print, feed, alignment and drawer methods only append to the queue, so nothing
 * reaches the printer until flushToPrinter. All queue access synchronizes on the queue itself.
 * close stops the link but leaves anything still queued.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.bluetooth.BluetoothChatService;
import hr.fenmera.adeopos.peripherals.printer.naviatec.Command;
import hr.fenmera.adeopos.peripherals.printer.naviatec.PrintPicture;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 57 mm ESC/POS printer on a Bluetooth serial link to the chosen printer's MAC address. Everything
 * is queued and sent by flushToPrinter; the print tasks reconnect first when the link is not in
 * the connected state (3). Without diacritics the Croatian letters are replaced; with them the
 * text goes out in code page PC852 (ESC t 18).
 */
public class PrinterGenericBTWithReconnectImpl implements IPrinter {

    private static final String TAG = "PrinterGenericBTWithReconnectImpl";
    /**
     * ESC @ resets the printer's modes to their defaults, so the first job after init starts from
     * default modes.
     */
    private static final byte[] ESC_INIT = {0x1B, 0x40};
    private static final byte[] ESC_CODE_PAGE_PC852 = {0x1B, 0x74, 18};
    private static final byte[] ESC_BOLD_ON = {0x1B, 0x45, 1};
    private static final byte[] ESC_BOLD_OFF = {0x1B, 0x45, 0};
    /**
     * -6 is Java's signed form of the byte 0xFA (250); the printer reads every byte as unsigned.
     */
    private static final byte[] OPEN_DRAWER = {27, 112, 0, 25, -6};

    private final boolean keepDiacritics;
    /**
     * Holds the bytes waiting for the printer. It grows until a flush succeeds, so while the link
     * is down every job piles up here and they all go out together.
     */
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private BluetoothChatService mChatService;
    private Context mContext;

    public PrinterGenericBTWithReconnectImpl(boolean keepDiacritics) {
        this.keepDiacritics = keepDiacritics;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // This read comes before the try, so the context must be the application object with basic
        // data present, or init throws without firing the finished event.
        String address = ((AdeoPOSApplication) context).getBasicData().getPosPrinterAddress();
        try {
            Log.i(TAG, "Called init() for " + address);
            if (mChatService == null) {
                // The service is created once and kept across re-inits. The listener turns any
                // device handed to it into the init-failed event for that device's address.
                mChatService = new BluetoothChatService(device -> EventFireHelper.fireBtPrinterInitFailedEvent(device.getAddress()));
            }
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            // If the adapter is absent or switched off, or checkBluetoothAddress rejects the
            // address (null included), init ends with the failed event and nothing is queued.
            if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
                EventFireHelper.fireBtPrinterInitFailedEvent(address);
            } else {
                mChatService.connect(adapter.getRemoteDevice(address));
                // Order matters here: ESC @ also resets the character code table, so the PC852
                // selection must follow it. Both commands are only queued and go out with the
                // first flush.
                queue(ESC_INIT);
                if (keepDiacritics) {
                    queue(ESC_CODE_PAGE_PC852);
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
            EventFireHelper.fireBtPrinterInitFailedEvent(address);
        }
        // This is fired on every way out of the try: success, a rejected setup or a caught
        // exception.
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    public BluetoothChatService getmChatService() {
        return mChatService;
    }

    @Override
    public void close() {
        if (mChatService != null) {
            mChatService.stop();
        }
    }

    @Override
    public void wakeUp() {
    }

    @Override
    public void print(String text) {
        if (text == null) {
            return;
        }
        // Without diacritics the letters are always replaced. With diacritics they are still
        // replaced when the preference is on, before encoding.
        if (!keepDiacritics || PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext)) {
            text = StringUtils.replaceHrLetters(text);
        }
        // IBM852 is Java's name for the PC852 code page that init selected on the printer, so each
        // letter becomes the byte the printer expects.
        Charset charset = keepDiacritics ? Charset.forName("IBM852") : Charset.defaultCharset();
        // Each line gets its own LF. String.split drops trailing empty strings, so "A\n\n" yields
        // only "A" plus one LF, while "" yields one empty line and one LF.
        for (String line : text.split("\\r?\\n")) {
            queue(line.getBytes(charset));
            queue(Command.LF);
        }
    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {
        // The receipt goes out in print order: top printables, first part, total, second part,
        // bottom printables. ESC E 0 after the total keeps bold from spreading into the second
        // part.
        printPrintables(printTextData.getTopPrintableList());
        print(printTextData.getFirstPart());
        queue(ESC_BOLD_ON);
        print(printTextData.getTotalPart());
        queue(ESC_BOLD_OFF);
        print(printTextData.getSecondPart());
        printPrintables(printTextData.getBottomPrintableList());
    }

    @Override
    public void printBrandFooter(String brandFooter) {
        // Alignment is set to centre for the footer, then back to left so text queued later is not
        // centred.
        queue(getAlignmentCmd(Alignment.CENTER));
        print(brandFooter);
        queue(getAlignmentCmd(Alignment.LEFT));
    }

    @Override
    public void printQrCode(String qrData) {
        // A company in Serbia gets its own QR size resource. The same value is the generated
        // code's size and the box PrintPicture fits it into.
        int qrCodeSize = mContext.getResources().getInteger(((AdeoPOSApplication) mContext).getBasicData().isCompanyInSerbia()
                ? R.integer.rs_qr_code_size_57 : R.integer.qr_code_size_57);
        Bitmap qrCode = PrintCodeGenerator.generateQrCode(qrData, qrCodeSize).copy(Bitmap.Config.ARGB_8888, false);
        queue(getAlignmentCmd(Alignment.CENTER));
        queue(PrintPicture.POS_PrintBMP(qrCode, qrCodeSize, qrCodeSize));
        // The LF after the raster image moves the paper on before alignment returns to left.
        queue(Command.LF);
        queue(getAlignmentCmd(Alignment.LEFT));
    }

    @Override
    public void printImage(Bitmap bitmap) {
        int imageSize = mContext.getResources().getInteger(R.integer.image_size_57);
        Bitmap resized = BitmapUtil.resizeBitmap(bitmap, imageSize, imageSize, mContext.getResources().getInteger(R.integer.page_width_57));
        queue(PrintPicture.POS_PrintBMP(resized, imageSize, imageSize));
    }

    @Override
    public void printPrintables(List<Printable> printables) {
        if (printables == null) {
            return;
        }
        for (Printable printable : printables) {
            // Each printable yields its image if any, then always one LF (even for an empty
            // printable), then its text if non-empty, then its extra feed lines if positive; null
            // counts as none.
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

    @Override
    public void feed(int numOfLines) {
        // A zero or negative numOfLines queues nothing.
        for (int i = 0; i < numOfLines; i++) {
            queue(Command.LF);
        }
    }

    @Override
    public void feedEnd() {
        feed(4);
    }

    /**
     * 57 mm Bluetooth printers have no cutter.
     */
    @Override
    public void cut() {
    }

    @Override
    public void openDrawer() {
        // This only queues the command; the drawer opens when the queue is next flushed.
        queue(OPEN_DRAWER);
    }

    /**
     * Sends the queue; when the link is down the queue is kept for the next flush.
     */
    @Override
    public void flushToPrinter() {
        synchronized (queue) {
            // The lock is held for the whole write, so queue calls from other threads wait. The
            // queue is cleared only when write reports success; after a failed write the bytes
            // stay and are sent again, ahead of anything queued later.
            if (mChatService != null && mChatService.write(queue.toByteArray())) {
                queue.reset();
            }
        }
    }

    private void queue(byte[] data) {
        synchronized (queue) {
            queue.write(data, 0, data.length);
        }
    }

    private static byte[] getAlignmentCmd(Alignment alignment) {
        // The ordinal is used as n of ESC a n (0 left, 1 centre, 2 right), so Alignment's
        // constants must stay in that order.
        return new byte[]{0x1B, 0x61, (byte) alignment.ordinal()};
    }
}
