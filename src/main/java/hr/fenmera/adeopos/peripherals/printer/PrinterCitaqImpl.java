/*
 * Prints to a printer on the serial device /dev/ttyS1 at 115200 baud by writing raw command bytes
 * and text to the port's output stream, which init opens and every other method shares. Text is
 * written line by line, with a line-feed byte after each line and short sleeps to pace the port.
 * Alignment, bold, cut and drawer commands come from the static byte builders. Images are scaled,
 * reduced to one bit per pixel and sent as a single raster block by printPicture. Each stream
 * write sits inside a try, and a failure is logged or dropped, never thrown to the caller.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import android_serialport_api.SerialPort;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrinterCitaqImpl implements IPrinter {
    String TAG = PrinterCitaqImpl.class.getSimpleName();
    private Context mContext;
    /**
     * Opened once in init and shared by all methods; it stays null if the port could not be
     * opened, and the writes below then fail inside their own try blocks.
     */
    protected OutputStream mOutputStream;


    public PrinterCitaqImpl()
    {
        Log.i(TAG, "Called PrinterHaodexinImpl()");
    }

    //region Implementation of IPrinter
    @Override
    public void init(Context context) {
        try {
            Log.i(TAG, "Called init()");
            mContext = context;
            // getSerialPort returns null when opening fails, so this line then throws and is
            // logged. The codepage is set once, right after the stream opens.
            mOutputStream = getSerialPort().getOutputStream();
            setCodepage((byte)0xfe);
        } catch (Exception ex) {
           LoggingUtil.e(TAG, ex);
        } catch (UnsatisfiedLinkError ule) {
            LoggingUtil.e(TAG, ule.getMessage(), ule);
        }
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
        try {
            mOutputStream.close();
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
    }

    @Override
    public void print(String text) {
        try {
            // Left alignment is set before every text block, so a centred footer or QR code does
            // not carry over into the text.
            sendCommand(getAlignmentCmd(Alignment.LEFT));

            boolean isReplaceDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext);

            if (isReplaceDiacriticSigns) text = StringUtils.replaceHrLetters(text);

            String[] lines = text.split("\\r?\\n");

            for (int i = 0; i < lines.length; i++) {
                if(i%20 == 0) {
                    sleep(200);
                }
                mOutputStream.write(lines[i].getBytes());
                newLine(1);
            }

            for(String str: lines) {
            }



        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {
        printPrintables(printTextData.getTopPrintableList());
        // Bold is printer state that persists until changed, so only the total part is bold, and
        // it is switched off again before the second part.
        setBold(false);
        print(printTextData.getFirstPart());
        setBold(true);
        print(printTextData.getTotalPart());
        setBold(false);
        print(printTextData.getSecondPart());
        printPrintables(printTextData.getBottomPrintableList());

    }

    @Override
    public void openDrawer() {
        sendCommand(getOpenDrawerCommand());
    }

    @Override
    public void printBrandFooter(String brandTitle) {
        try {
            sendCommand(getAlignmentCmd(Alignment.CENTER));

            boolean isReplaceDiacriticSigns = PreferenceUtil.getIsReplaceDiacriticSignsEnabled(mContext);

            if (isReplaceDiacriticSigns) brandTitle = StringUtils.replaceHrLetters(brandTitle);

            mOutputStream.write(brandTitle.getBytes());
            newLine(1);

        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
    }

    @Override
    public void printQrCode(String qrData) {
        Log.i(TAG,"print qrcode="+qrData);
        sendCommand(getAlignmentCmd(Alignment.CENTER));

        // Unlike printImage, the QR bitmap is not resized; the ARGB_8888 copy gives printPicture's
        // getPixels a known pixel format.
        Bitmap qrCode = PrintCodeGenerator.generateQrCode(qrData, 250);
        qrCode = qrCode.copy(Bitmap.Config.ARGB_8888, false);

        printPicture(qrCode);
    }

    @Override
    public void printImage(Bitmap bitmap) {
        // Width and height come from the same integer resource, so every image is scaled to a
        // square.
        int newWidth = mContext.getResources().getInteger(R.integer.image_size_80);
        int newHeight = mContext.getResources().getInteger(R.integer.image_size_80);

        bitmap = BitmapUtil.resizeBitmap(bitmap, newWidth, newHeight, 0);
        printPicture(bitmap);

    }

    @Override
    public void printPrintables(List<Printable> printables) {
        if (printables != null && printables.size() > 0) {
            for (Printable printable : printables) {
                // Image, text and feed go out back to back, with no feed between the image and the
                // text.
                if (printable.getImage() != null) printImage(printable.getImage());

                if (StringUtils.isNotEmpty(printable.getText())) print(printable.getText());

                if (printable.getFeedNumOfLines() != null && printable.getFeedNumOfLines() > 0) {
                    feed(printable.getFeedNumOfLines());
                }
            }
        }
    }

    @Override
    public void wakeUp() {
        //NA
    }

    @Override
    public void cut() {
        sendCommand(getCutPaperCommand());
    }

    @Override
    public void feed(int num) {
        newLine(num);
    }

    @Override
    public void feedEnd() {
        feed(1);
    }

    @Override
    public void flushToPrinter() {
        // All printing is done synchronously so do nothing.
    }
//endregion

    //private
    private  void sendCommand(int... cmds)
    {
        try{
            for(int i=0;i<cmds.length;++i)
            {
                mOutputStream.write(cmds[i]);
            }
        }catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }
    }

    private  void sendCommand(byte[] cmd)
    {
        try{
            mOutputStream.write(cmd);
        }catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }
    }

    /**
     * Each line feed is followed by a 10 ms sleep, so feed(5) takes at least 50 ms.
     */
    private  void newLine(int n)
    {
        for(int i=0;i<n;++i)
        {
            sendCommand(10);
            sleep(10);
        }
    }

    private SerialPort getSerialPort()
    {
        SerialPort item;
        try
        {
            // Opening errors are logged and turned into a null return rather than thrown, leaving
            // init to fail on the null.
            item=  new SerialPort(new File("/dev/ttyS1"), 115200, 0);
        }
        catch (IOException ex)
        {
            LoggingUtil.e(TAG, ex);
            item=null;
        }
        return  item;
    }

    /**
     * Any exception from Thread.sleep, interruption included, is logged and the method returns
     * early.
     */
    private  void sleep(int milisec){
        try{
            Thread.sleep(milisec);
        }catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }
    }


    //0 - left align, 1- center 2- right align
    public static byte[] getAlignmentCmd(Alignment align)
    {
        // Builds the three bytes 27, 97, n with n from the enum; for any other constant n keeps
        // the zero a new array starts with, the same value as LEFT.
        byte[] item=new byte[3];
        item[0]=27;
        item[1]=97;
        switch (align)
        {
            case LEFT:
                item[2]=0;
                break;
            case CENTER:
                item[2]=1;
                break;
            case RIGHT:
                item[2]=2;
                break;
            default:
                break;
        }
        return  item;
    }
    //2 double width
    //3 double height
    //4 double width & height
    //other regular text(1)
    public static byte[] setWH(char wh) {
        byte[] item = new byte[3];
        item[0] = 29;
        item[1] = (byte) 33;
        switch (wh) {
            case '2':
                item[2] = (byte) 16;
                break;
            case '3':
                item[2] = (byte) 1;
                break;
            case '4':
                item[2] = (byte) 17;
                break;
            default:
                item[2] = (byte) 0;
                break;
        }
        return item;
    }

    /**
     * The position is split into a low and a high byte: 300 gives 44 and 1. Bits above 65535 are
     * lost in the byte casts.
     */
    public static byte[] setCusorPosition(int pixel) {
        byte[] item = new byte[4];
        item[0] = 27;
        item[1] = (byte) 36;
        item[2] = (byte) (pixel % 256);
        item[3] = (byte) (pixel / 256);

        return item;
    }

    /**
     * Writes 27, 69 and then 1 or 0 directly; a failed write is dropped without logging.
     */
    public void setBold(boolean isBold) {
        try {
            byte[] item = new byte[3];
            item[0] = (byte) 27;
            item[1] = (byte) 69;
            if (isBold)
                item[2] = 1;
            else
                item[2] = 0;
            mOutputStream.write(item);
        }catch (Exception ex){
        }
    }


    public static byte[] getCutPaperCommand(){
        return new byte[] { 0x1d, 0x56, 0x42, 0x00 };
    }

    public static byte[] getOpenDrawerCommand(){
        return new byte[] { 0x1b, 112, 0, (byte) 192, (byte) 192 };
    }

    /**
     * Returns false if the write throws; init does not read the result.
     */
    private boolean setCodepage(byte page)
    {
        try{
            byte[] type = {
                    (byte) 0x1f, 0x1b, 0x1f, (byte) 0xff,
                    page
            };

            mOutputStream.write(type);
            return true;
        }catch (Exception ex)
        {
        }
        return  false;
    }

    /**
     * 功能描述: 打印图片
     * 输入参数: Bitmap bitmap
     */
    private void printPicture(Bitmap bitmap)
    {
        // Each row takes (w-1)/8+1 bytes, so a 250 by 250 bitmap needs 32 bytes per row and 8000
        // data bytes after the 8-byte header.
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        int nArrSize = ((nWidth - 1) / 8 + 1) * nHeight;

        int nHeaderSize = 8;

        int[] nPixelArr = new int[nWidth * nHeight];
        byte[] btImageArr = new byte[nArrSize + nHeaderSize];

        btImageArr[0] = 0x1D;
        btImageArr[1] = 0x76;
        btImageArr[2] = 0x30;
        btImageArr[3] = 0x00;
        // Bytes 4 to 7 carry bytes per row and height, each as a low byte followed by a high byte;
        // for 250 by 250 they are 32, 0, 250, 0.
        btImageArr[4] = (byte)((nWidth - 1) / 8 + 1);
        btImageArr[5] = (byte)(((nWidth - 1) / 8 + 1) / 256);
        btImageArr[6] = (byte)nHeight;
        btImageArr[7] = (byte)(nHeight / 256);

        bitmap.getPixels(nPixelArr, 0, nWidth, 0, 0, nWidth, nHeight);

        int nShift = 0;
        int nStatus = nHeaderSize;
        btImageArr[nStatus] = 0x00;
        for (int y = 0; y < nHeight; ++y)
        {
            for(int x = 0; x < nWidth; ++x)
            {
                int i = y * nWidth + x;
                // A pixel counts as dark when R+G+B is below 384, that is, when the channels
                // average under 128. Alpha is ignored, so transparent pixels are judged by their
                // colour channels.
                int sum = Color.red(nPixelArr[i]) + Color.green(nPixelArr[i]) + Color.blue(nPixelArr[i]);
                if (sum < 128 * 3)
                {
                    // The dark bit enters at bit 0, and the byte is doubled after each of the
                    // first seven pixels, so the first pixel ends at bit 7 and the eighth at bit
                    // 0.
                    btImageArr[nStatus]++;
                }
                if (++nShift < 8)
                {
                    btImageArr[nStatus] *= 2;
                }
                else
                {
                    nShift = 0;
                    nStatus++;
                    if (nStatus < nArrSize)
                    {
                        btImageArr[nStatus] = 0x00;
                    }
                }
            }
            // Every row starts on a fresh byte. With width 250, the last two pixels leave nShift
            // at 2, and the loop below doubles five more times, so they sit at bits 7 and 6.
            if (nShift != 0)
            {
                // the byte was already shifted once per pixel, pad the rest so the first pixel ends at the top bit
                while (nShift++ < 7)
                {
                    btImageArr[nStatus] *= 2;
                }
                nShift = 0;
                nStatus++;
                if (nStatus < nArrSize)
                {
                    btImageArr[nStatus] = 0x00;
                }
            }
        }

        try {
            // The whole raster goes out in one write, and a failure is silently dropped.
            mOutputStream.write(btImageArr);
        }catch (Exception ex)
        {

        }
    }
    //endregion
}
