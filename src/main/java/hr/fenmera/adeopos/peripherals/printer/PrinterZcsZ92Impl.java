/*
 * Drives a ZCS printer through its SDK by appending text and bitmaps to the SDK's print buffer,
 * and starts physical printing only when flushToPrinter is called. init and wakeUp power up and
 * initialise the SDK, retrying once after a delay. init also sets up a normal (size 22, bold) and
 * a large (size 44) monospace format. Every higher-level method ends in printText or printBitmap,
 * which do nothing while mPrinter is null. Callers append receipt content, feeds and QR codes,
 * then call flushToPrinter.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.Sys;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;
import com.zcs.sdk.print.PrnTextStyle;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGeneratorZxing;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrinterZcsZ92Impl implements IPrinter {

	String TAG = "PrinterZcsZ92Impl";
    private Context mContext;
    private Printer mPrinter;
    private DriverManager mDriverManager;
    /**
     * Both formats are shared and their alignment is overwritten on every printText call, so each
     * append sets its own alignment first.
     */
    PrnStrFormat formatNormal =  new PrnStrFormat();
    PrnStrFormat formatLarge =  new PrnStrFormat();
    
	@Override
	public void init(Context ctx) {
        // printQrCode casts this context to AdeoPOSApplication, so init must receive the
        // application object.
        mContext = ctx;
        try {
            Log.i(TAG,  "Called init()");
            initPrinter();
            // The formats are configured after initPrinter, so an exception there leaves them at
            // their defaults.
            formatNormal.setTextSize(22);
            formatNormal.setFont(PrnTextFont.MONOSPACE);
            formatNormal.setAli(Layout.Alignment.ALIGN_NORMAL);
            formatNormal.setStyle(PrnTextStyle.BOLD);

            formatLarge.setTextSize(44);
            formatLarge.setFont(PrnTextFont.MONOSPACE);
            formatLarge.setAli(Layout.Alignment.ALIGN_NORMAL);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }

        // Fired outside the try block, so listeners are notified even when initialisation failed.
        EventFireHelper.firePrinterInitFinishedEvent();
	}

	@Override
	public void close() {
	}

	@Override
	public void print(String value) {
        try {
            // The preference is read on every call, so a change takes effect on the next print
            // without re-init.
            boolean useReplaceLetterSettings = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext).booleanValue();
            if (useReplaceLetterSettings) {
                value = StringUtils.replaceHrLetters(value);
            }

            // Splits on LF or CRLF, and each line is appended separately with the normal format.
            // For example, "A\r\nB" becomes two appends, "A" and "B".
            String[] split = value.split("\\r?\\n");
            // A line containing the marker phrase is replaced as a whole by two fixed enlarged
            // lines, so any other text on that line is not printed.
            for (String s : split) {
                //print if text is not for enlarged print
                if (!s.contains("\u041e\u0412\u041e \u041d\u0418\u0408\u0415 \u0424\u0418\u0421\u041a\u0410\u041b\u041d\u0418 \u0420\u0410\u0427\u0423\u041d")) {
                    printText(s, Alignment.LEFT, false);
                } else {
                    //print text enlarged, number of lines should be 2 here
                    printText("====\u041e\u0412\u041e \u041d\u0418\u0408\u0415====", Alignment.LEFT, true);
                    printText("=\u0424\u0418\u0421\u041a\u0410\u041b\u041d\u0418 \u0420\u0410\u0427\u0423\u041d=", Alignment.LEFT, true);
                }
            }
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
	}

	@Override
	public void print(ReceiptPrintTextData receiptPrintText) {
        // Content is appended in a fixed order: top printables, then the first, total and second
        // text parts, then bottom printables.
        printPrintables(receiptPrintText.getTopPrintableList());

        print(receiptPrintText.getFirstPart());
        print(receiptPrintText.getTotalPart());
        print(receiptPrintText.getSecondPart());

        printPrintables(receiptPrintText.getBottomPrintableList());
	}

	@Override
	public void printBrandFooter(String appFooter) {
        printText(appFooter, Alignment.CENTER, false);
	}

	@Override
	public void printQrCode(final String data) {
        // Reading the company country needs the application object, so a context of another type
        // throws ClassCastException here.
        AdeoPOSApplication appCtx = (AdeoPOSApplication) mContext;
        boolean isCroatia = !appCtx.getBasicData().isCompanyInSerbia();

        // The code is generated larger and then scaled down. For Croatia it is 300 px scaled to
        // 200 px; otherwise it is 400 px scaled to 360 px.
        int qrCodeDimension;
        int qrCodeDimensionTemp;
        if (isCroatia) {
            qrCodeDimensionTemp = 200;
            qrCodeDimension = 300;
        } else {
            qrCodeDimensionTemp = 360;
            qrCodeDimension = 400;
        }

        feed(1);

        try {
            // Only WriterException is caught, so the surrounding one-line feeds are still appended
            // when generation fails.
            Bitmap bMap = PrintCodeGeneratorZxing.generateQrCode(data, qrCodeDimension, ErrorCorrectionLevel.L, 0);
            Bitmap resizedQrCode = Bitmap.createScaledBitmap(bMap, qrCodeDimensionTemp, qrCodeDimensionTemp, true);
            printBitmap(resizedQrCode, Layout.Alignment.ALIGN_CENTER);
        } catch (WriterException e) {
            String errorCreateQrCodeMessage = "Error creating QR code";
            LoggingUtil.e(TAG,  errorCreateQrCodeMessage, e);
        }

        feed(1);
	}

    @Override
    public void printImage(Bitmap bitmap) {
        // Width, height and page width come from integer resources, and the result is centred.
        final Bitmap finalBitmap = BitmapUtil.resizeBitmap(bitmap, mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.image_size_57), mContext.getResources().getInteger(R.integer.page_width_57));
        printBitmap(finalBitmap, Layout.Alignment.ALIGN_CENTER);
    }

	@Override
	public void printPrintables(List<Printable> printableList) {
        // A null or empty list returns without appending anything, not even a feed.
        if (printableList == null || printableList.size() <= 0) {
            return;
        }

        for (Printable printable : printableList) {
            if (printable.getImage() != null) {
                printImage(printable.getImage());
            }
            // A one-line feed is appended for every printable, even one with neither image nor
            // text.
            feed(1);
            if (StringUtils.isNotEmpty(printable.getText())) {
                print(printable.getText());
            }

            // A null, zero or negative feed count adds no extra lines.
            if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines().intValue() > 0) {
                feed(printable.getFeedNumOfLines());
            }
        }
	}

	@Override
	public void feed(int numLines) {
        // feed(3) appends "\n\n\n". Zero or a negative count still appends an empty string.
        StringBuilder appendBuilder = new StringBuilder();
        for (int i = 0; i < numLines; i++) {
            appendBuilder.append("\n");
        }
        printText(appendBuilder.toString(), Alignment.LEFT, false);
	}

	@Override
	public void feedEnd() {
        feed(3);
	}

	@Override
	public void cut() {
        //Some printers do not have the ability to cut
	}

	@Override
	public void openDrawer() {
        if (mPrinter == null) {
            return;
        }
        // Does nothing when SDK init never succeeded, because mPrinter is still null.
        mPrinter.openBox();
	}

	@Override
	public void flushToPrinter() {
        if (mPrinter == null) {
            return;
        }
        // printing is started only when the status is 0; any other status just logs it and starts
        // nothing.
        int ret = mPrinter.getPrinterStatus();
        if (ret == 0) {
            //setPrintStart here will print the whole data from print buffer
            int resultPrinting = mPrinter.setPrintStart();
            Log.d("statusSetPrintStart=",resultPrinting+"=");
        }
        Log.d("statusGetStatus=",ret+"=");
	}

	@Override
	public void wakeUp() {
        // Runs the full SDK initialisation on the calling thread, including the possible retry
        // delay.
        initPrinter();
	}

    /**
     * Synchronized so that init and wakeUp cannot interleave. In the worst case the caller blocks
     * about 4 s: 1 s power-on wait, 2 s retry wait, then another 1 s power-on wait.
     */
    private synchronized void initPrinter() {
            boolean sdkInitSuccessful = initPrinterInner();
            if (!sdkInitSuccessful) {
                //try again after 2 seconds
                try {
                    // The interrupt is swallowed, so the second attempt runs anyway.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    //dont care
                }
                sdkInitSuccessful = initPrinterInner();
            }
            if (!sdkInitSuccessful) {
                //if after 2 attempts sdk is still failing, then log error
                LoggingUtil.e(TAG, "ZCS sdkInit not successful", new Exception());
            }
    }

    private synchronized boolean initPrinterInner() {
        mDriverManager = DriverManager.getInstance();
        Sys sysDriver = DriverManager.getInstance().getBaseSysDevice();
        String deviceVersion[] = new String[1];
        // A non-zero firmware-read status is taken to mean the device is off, so it is powered on
        // and given 1 s before sdkInit.
        int status = sysDriver.getFirmwareVer(deviceVersion);
        if (status != 0) {
            sysDriver.sysPowerOn();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                //dont care
            }
        }
        int sdkInitStatus = sysDriver.sdkInit();

        if (sysDriver.sdkInit() != 0) {
            String message = "ZCS sdkInit not ok, returned=" + sdkInitStatus;
            LoggingUtil.e(TAG, message, new Exception());
            return false;
        }

        mDriverManager = DriverManager.getInstance();
        // mPrinter is set only on success, so after a failed first init it stays null and printing
        // calls do nothing.
        mPrinter = mDriverManager.getPrinter();

        return true;
    }

    private void printText(String value, Alignment alignment, boolean isDoublePrint) {
        if (mPrinter == null) {
            return;
        }
        if (isDoublePrint) {
            // The large format gets the alignment mapped from the caller's value before the
            // append.
            formatLarge.setAli(getAlignmentCmd(alignment));
            mPrinter.setPrintAppendString(value, formatLarge);
        } else {
            formatNormal.setAli(getAlignmentCmd(alignment));
            mPrinter.setPrintAppendString(value, formatNormal);
        }
    }

    private void printBitmap(Bitmap bMap, Layout.Alignment alignment) {
        if (mPrinter == null) {
            return;
        }
        mPrinter.setPrintAppendBitmap(bMap, alignment);
    }

    /**
     * Maps LEFT to ALIGN_NORMAL and CENTER to ALIGN_CENTER; any other constant maps to
     * ALIGN_OPPOSITE.
     */
    private Layout.Alignment getAlignmentCmd(Alignment alignment) {
        Layout.Alignment alignmentCmd;

        switch (alignment) {
            case LEFT:
                alignmentCmd = Layout.Alignment.ALIGN_NORMAL;
                break;
            case CENTER:
                alignmentCmd = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                alignmentCmd = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        return alignmentCmd;
    }
}
