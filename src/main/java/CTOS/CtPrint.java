package CTOS;

import android.app.Application;
import android.binder.aidl.IPrinterAPI;
import android.binder.aidl.IPrinterCallback;
import android.binder.aidl.IPrinterCallbackService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class CtPrint {
    private static final String SERVICE_NAME = "android.binder.printer";
    private static final String CALLBACK_SERVICE_NAME = "android.binder.printercallback";
    private static final String _VERSION = "0.0.23";
    private static final String TAG = "CtPrint SDK";
    private IBinder binder = null;

    private PrintCallback mPrintCallback = null;
    private IPrinterAPI mService;
    private IPrinterCallbackService mCallbackService;

    public static final int INTERFACE_DEFAULT    = 0;
    public static final int INTERFACE_WIFI       = 1;

    public static final int CANVAS_HIGH = 2000;

    //print drawer
    /** Align normal */
    public static final int PRT_ALIGNNORMAL = 0x0;
    /** Align left */
    public static final int PRT_ALIGNLEFT = 0x1;
    /** Align center */
    public static final int PRT_ALIGNCENTER = 0x2;
    /** Align right */
    public static final int PRT_ALIGNRIGHT = 0x3;

    //getStatus
    public static final byte STATUS_ALL_ERR                  = (byte) -105;
    public static final byte STATUS_HEADTEMP_ERR             = (byte) 2;
    public static final byte STATUS_NOPAPPER_ERR             = (byte) 3;
    public static final byte STATUS_PLATENRELEASE_ERR             = (byte) 20;
    public static final byte STATUS_OTHERS_ERR               = (byte) -128;

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    public static final BarcodeFormat QR_CODE   = BarcodeFormat.QR_CODE;
    public static final BarcodeFormat CODE_39   = BarcodeFormat.CODE_39;
    public static final BarcodeFormat CODE_93   = BarcodeFormat.CODE_93;
    public static final BarcodeFormat CODE_128  = BarcodeFormat.CODE_128;
    public static final BarcodeFormat EAN_8     = BarcodeFormat.EAN_8;
    public static final BarcodeFormat EAN_13    = BarcodeFormat.EAN_13;

    private static Lock lock = new ReentrantLock();

    private static boolean init_flag = false;

    private static byte[] PrintStartCMD= new byte[]{0x01,0x00,};
    private static byte[] PrintCMD= new byte[]{0x02,0x00,};
    private static byte[] PrintCUTPAPERCMD= new byte[]{0x03,0x00,};
    private static byte[] PrintGetStatusCMD= new byte[]{0x04,0x00,};
    private static Socket cradleConn = null;
    private static Socket cradleMockConn;
    private static boolean autoCradle = true;
    private static int cradleConnectTO = 1000;
    private static int portnum=8000;
    private static byte[] cradleAddr = {};
    public static final int PRINTER_CONFIG_FAST_MODE            = 0x02;
    public static final int PRINTER_CONFIG_MOTOR_PROTECT_METH      = 0x01;

    public static final int PRINTER_CONFIG_FAST_MODE_DISABLE          = 0x00;
    public static final int PRINTER_CONFIG_FAST_MODE_ENABLE      = 0x01;
    public static final int PRINTER_CONFIG_MOTOR_PROTECT_WAIT           = 0x01;
    public static final int PRINTER_CONFIG_MOTOR_PROTECT_RTN_ERR           = 0x02;

    public static final byte VALUE_CUTFULL      = 1;
    public static final byte VALUE_CUTPARTIAL   = 2;
    public static final int VALUE_NOCUT       = 0;
    public static final int NOT_SUPPORT       =  0xFF70;

    Canvas page;
    Paint paint;
    Bitmap content;

    private int height;
    private int width;
    private byte[] ptrdata;
    private int ptr_buffer;
    private int [] bmp_pixels;
    private int getwidth;
    private int getheight;

    private int Temperature = 0;
    private int gInterface = INTERFACE_DEFAULT;
    private byte gCutpaper = CONFIG_CUTPAPER;
    public static final int CONFIG_CUTPAPER       		                = 1;

    private ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
    private int mAlign=PRT_ALIGNNORMAL;

    public CtPrint() {
        initialize(1);
        Log.d(TAG, "version : " +_VERSION);
    }

    private void initialize(int retries) {

        if (getAPIService(SERVICE_NAME, retries) == 0) {
            mService = IPrinterAPI.Stub.asInterface(binder);
        } else {
            Log.d("CtPrint SDK", "IPrinterAPI timeout");
        }
        if (getAPIService(CALLBACK_SERVICE_NAME, retries) == 0) {
            mCallbackService = IPrinterCallbackService.Stub.asInterface(binder);
        } else {
            Log.d("CtPrint SDK", "IPrinterCallbackService timeout");
        }
    }

    private IPrinterCallback mcallback = new IPrinterCallback.Stub() {

        @Override
        public void onPrintBuffer(int resp_len, int cmd_id, byte[] resp_buf) throws RemoteException {

            if (mPrintCallback != null) {
                mPrintCallback.onPrintBuffer(resp_len, cmd_id, resp_buf);
            }
        }
    };


    /**
     * get the temperature read by the last printGetTemperature call
     */
    public int getTemperature() {
        return Temperature;
    }

    /**
     * @param width page width, rounded up to a multiple of 32
     * @param height page height, rounded up to a multiple of 8
     */
    private void initPage(int width,int height)
    {
        Log.d(TAG, "initPage");
        lock.lock();

        if(width 	% 32 !=0) width   =((width 	/32)+1)*(32);

        this.width  = width;
        if(height 	% 8 !=0) height   =((height	/8)+1)*(8);
        this.height = height;

        content = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        content.eraseColor(WHITE);

        page = new Canvas(content);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        mAlign=PRT_ALIGNNORMAL;
        lock.unlock();
    }

    private void resizePage(int height)
	{
        Log.d(TAG, "initPage");
        lock.lock();

        if(height 	% 8 !=0) height =((height	/8)+1)*(8);
        if(height ==this.height)
		{
			lock.unlock();
			return;
		}

        Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        tmp.eraseColor(WHITE);
        Canvas tmppage = new Canvas(tmp);
        tmppage.drawBitmap(content, 0, 0, null);

        content=tmp;
	    page=tmppage;
        this.height = height;
		lock.unlock();
    }

	/**
	 * @param height page height; the page width is 384
	 */
	public void initPage(int height){
        initPage(384,height);
    }

    private Paint.Align getPaintAlign(int align){
        switch(align) {
            case PRT_ALIGNCENTER:
                return Paint.Align.CENTER;
            case PRT_ALIGNRIGHT:
                return Paint.Align.RIGHT;
            case PRT_ALIGNNORMAL:
            case PRT_ALIGNLEFT:
            default:
                return Paint.Align.LEFT;
        }
    }

    private int getDrawX (int align,int x)
    {
        switch(align) {
            case PRT_ALIGNLEFT:
                return 0;
            case PRT_ALIGNCENTER:
                return width/2;
            case PRT_ALIGNRIGHT:
                return width;
            case PRT_ALIGNNORMAL:
            default:
                return x;
        }
    }

    private int getDrawRectX (int align,int x,float textWidth)
    {
		switch(align) {
			case PRT_ALIGNLEFT:
				return 0;
			case PRT_ALIGNCENTER:
				return ((int)(384-textWidth))/2;
			case PRT_ALIGNRIGHT:
				return (int)(384-textWidth);
			case PRT_ALIGNNORMAL:
			default:
				return x;
		}
	}

    /**
     * set align
     * @param align :
     * PRT_ALIGNNORMAL(left)
     * PRT_ALIGNLEFT(left edge)
     * PRT_ALIGNCENTER(middle)
     * PRT_ALIGNRIGHT(right)
     */
    public void setAlign(int align){
        if(align<0 || align>3) 	mAlign=PRT_ALIGNNORMAL;
        else					mAlign=align;
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param pen_color text color
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with pen_color and draw the text in white
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, int pen_color, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill, String fontPath) {
        lock.lock();
        Typeface tmpfont;
        tmpfont = Typeface.create(fontPath, Typeface.NORMAL);
        paint.setTypeface(tmpfont);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(UnderlineTEXT);
        paint.setStrikeThruText(Strikethru);
        paint.setColor(pen_color);
        paint.setTextSize(fontsize);
        paint.setStrokeWidth(pen_width);
        paint.setTextAlign(getPaintAlign(mAlign));

        if(selectfill)
        {
            Paint.FontMetrics fons = paint.getFontMetrics();
            Rect mRect = new Rect();
            paint.getTextBounds(str, 0, str.length(), mRect);
            float fontlength = paint.measureText(str);
                 float a =  Math.abs(fons.ascent);
                 float d =  Math.abs(fons.descent);

                page.drawRect(getDrawRectX(mAlign,x,fontlength), y + Math.abs(fons.descent) - fontsize, getDrawRectX(mAlign,x,fontlength) + fontlength, y + Math.abs(fons.descent), paint);
            paint.setColor(WHITE);
        }
        page.drawText(str,getDrawX(mAlign,x), y, paint);
        lock.unlock();
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param pen_color text color
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with pen_color and draw the text in white
     * @param tmpfont font type
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, int pen_color, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill, Typeface tmpfont) {
        lock.lock();
        paint.setTypeface(tmpfont);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(UnderlineTEXT);
        paint.setStrikeThruText(Strikethru);
        paint.setColor(pen_color);
        paint.setTextSize(fontsize);
        paint.setStrokeWidth(pen_width);
        paint.setTextAlign(getPaintAlign(mAlign));

        if(selectfill)
        {
            Paint.FontMetrics fons = paint.getFontMetrics();
            Rect mRect = new Rect();
            paint.getTextBounds(str, 0, str.length(), mRect);
            float fontlength = paint.measureText(str);
            float a =  Math.abs(fons.ascent);
            float d =  Math.abs(fons.descent);

            page.drawRect(getDrawRectX(mAlign,x,fontlength), y + Math.abs(fons.descent) - fontsize, getDrawRectX(mAlign,x,fontlength) + fontlength, y + Math.abs(fons.descent), paint);
            paint.setColor(WHITE);
        }
        page.drawText(str, getDrawX(mAlign,x), y, paint);
        lock.unlock();

    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param scale horizontal size; the text is scaled by scale / fontsize
     * @param fontsize
     * @param pen_width
     * @param pen_color text color
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with pen_color and draw the text in white
     * @param tmpfont font type
     */
    public void drawText(int x, int y, String str, int scale,int fontsize, int pen_width, int pen_color, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill, Typeface tmpfont) {
        lock.lock();
        paint.setTypeface(tmpfont);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(UnderlineTEXT);
        paint.setStrikeThruText(Strikethru);
        paint.setColor(pen_color);
        paint.setTextScaleX((float)(scale / (float)fontsize));
        paint.setTextSize(fontsize);
        paint.setStrokeWidth(pen_width);
        paint.setTextAlign(getPaintAlign(mAlign));

        if(selectfill)
        {
            Paint.FontMetrics fons = paint.getFontMetrics();
            Rect mRect = new Rect();
            paint.getTextBounds(str, 0, str.length(), mRect);
            float fontlength = paint.measureText(str);
            float a =  Math.abs(fons.ascent);
            float d =  Math.abs(fons.descent);

            page.drawRect(getDrawRectX(mAlign,x,fontlength), y + Math.abs(fons.descent) - fontsize, getDrawRectX(mAlign,x,fontlength) + fontlength, y + Math.abs(fons.descent), paint);
            paint.setColor(WHITE);
        }


        page.drawText(str,getDrawX(mAlign,x), y, paint);
        lock.unlock();
    }


    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with black and draw the text in white
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill, String fontPath) {
        drawText(x, y, str, fontsize, pen_width, 0xFF000000, bold, skewX, UnderlineTEXT, Strikethru , selectfill, fontPath);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with black and draw the text in white
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill) {
        drawText(x, y, str, fontsize, pen_width, bold, skewX, UnderlineTEXT, Strikethru , selectfill ,"sans");
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with black and draw the text in white
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill ,String fontPath ) {
        drawText(x, y, str, fontsize, 1, bold, skewX, UnderlineTEXT, Strikethru , selectfill ,fontPath);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param bold pen true: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen true: UnderlineTEXT
     * @param Strikethru pen true: Strikethru
     * @param selectfill fill the text box with black and draw the text in white
     */
    public void drawText(int x, int y, String str, int fontsize, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , boolean selectfill) {
        drawText(x, y, str, fontsize, 1, bold, skewX, UnderlineTEXT, Strikethru , selectfill);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param pen_color text color
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, int pen_color, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , String fontPath) {
        lock.lock();
        Typeface tmpfont;
        tmpfont = Typeface.create(fontPath, Typeface.NORMAL);
        paint.setTypeface(tmpfont);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(UnderlineTEXT);
        paint.setStrikeThruText(Strikethru);
        paint.setColor(pen_color);
        paint.setTextSize(fontsize);
        paint.setStrokeWidth(pen_width);
        paint.setTextAlign(getPaintAlign(mAlign));

        page.drawText(str,getDrawX(mAlign,x), y, paint);
        lock.unlock();
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param pen_color text color
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     * @param tmpfont font type
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, int pen_color, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , Typeface tmpfont) {
        lock.lock();

        paint.setTypeface(tmpfont);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(UnderlineTEXT);
        paint.setStrikeThruText(Strikethru);
        paint.setColor(pen_color);
        paint.setTextSize(fontsize);
        paint.setStrokeWidth(pen_width);
        paint.setTextAlign(getPaintAlign(mAlign));

        page.drawText(str,getDrawX(mAlign,x), y, paint);
        lock.unlock();
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param scale horizontal size; the text is scaled by scale / fontsize
     * @param fontsize
     * @param pen_width
     * @param pen_color text color
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     * @param tmpfont font type
     */
    public void drawText(int x, int y, String str,int scale, int fontsize, int pen_width, int pen_color, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , Typeface tmpfont) {
        lock.lock();

        paint.setTypeface(tmpfont);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(UnderlineTEXT);
        paint.setStrikeThruText(Strikethru);
        paint.setColor(pen_color);

        paint.setTextScaleX((float)(scale / (float)fontsize));
        paint.setTextSize(fontsize);
        paint.setStrokeWidth(pen_width);
        paint.setTextAlign(getPaintAlign(mAlign));

        page.drawText(str,getDrawX(mAlign,x), y, paint);
        lock.unlock();
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru , String fontPath) {
        drawText(x, y, str, fontsize, pen_width, 0xFF000000, bold, skewX, UnderlineTEXT, Strikethru , fontPath);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru) {
        drawText(x, y, str, fontsize, pen_width, bold, skewX, UnderlineTEXT, Strikethru, "sans");
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width, String fontPath) {
        drawText(x, y, str, fontsize, pen_width, 0xFF000000, false,0.0f, false, false, fontPath);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param pen_width
     */
    public void drawText(int x, int y, String str, int fontsize, int pen_width) {
        drawText(x, y, str, fontsize, pen_width, 0xFF000000, false,0.0f, false, false, "sans");
    }


    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru, String fontPath) {
        drawText(x, y, str, fontsize, 1, bold, skewX, UnderlineTEXT, Strikethru,  fontPath);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param bold pen: bold
     * @param skewX pen slope ratio
     * @param UnderlineTEXT pen: UnderlineTEXT
     * @param Strikethru pen: Strikethru
     */
    public void drawText(int x, int y, String str, int fontsize, boolean bold, float skewX, boolean UnderlineTEXT, boolean Strikethru) {
        drawText(x, y, str, fontsize, 1, bold, skewX, UnderlineTEXT, Strikethru, "sans");
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     * @param fontPath font family name
     */
    public void drawText(int x, int y, String str, int fontsize, String fontPath) {
        drawText(x, y, str, fontsize, 1,0xFF000000, false,0.0f, false, false, fontPath);
    }

    /**
     * @param x x position of text
     * @param y baseline y of text
     * @param str draw text string
     * @param fontsize
     */
    public void drawText(int x, int y, String str, int fontsize) {
        drawText(x, y, str, fontsize, 1,0xFF000000, false,0.0f, false, false, "sans");
    }

    /**
     * @param bitmap the bitmap want to draw
     * @param x left corner x of Image
     * @param y top corner y of Image
     */
    public void drawImage(Bitmap bitmap, int x, int y) {
        lock.lock();
        page.drawBitmap(bitmap, x, y, paint);
        lock.unlock();
    }

    /**
     * @param src want to cut rect
     * @param dst draw rect
     */
    public void drawImage(Bitmap bitmap, Rect src, Rect dst) {
        lock.lock();
        page.drawBitmap(bitmap, src, dst, paint);
        lock.unlock();
    }

    /**
     * copy the bitmap pixels into bmp_pixels
     * @param bitmap
     */
    private void DrawableBitmapContainer(Bitmap bitmap) {
        if (bitmap == null) return;
        getwidth 	= bitmap.getWidth();
        getheight 	= bitmap.getHeight();
        bmp_pixels = new int[getwidth * getheight];
        bitmap.getPixels(bmp_pixels, 0, getwidth, 0, 0, getwidth, getheight);
    }

    /**
     * get current pixel value
     * @param x
     * @param y
     * @return bmp_pixels[]
     */
    private int getPixel(int x, int y) {
        return bmp_pixels[x + y * getwidth];
    }

    /**
     * convert the page to ptrdata for the printer service,
     * one byte per column of 8 rows
     */
    private void getMonoArray_DEFAULT()
    {
        Log.d(TAG, String.format("", "getMonoArray_DEFAULT"));
        DrawableBitmapContainer(content);

        int x,y,mask,index;
        index=0;
        ptr_buffer=width*height/8;
        ptrdata= new byte[ptr_buffer];
        for ( y=0;y<height;y=y+8) {
            for ( x=0;x<width;x++) {
                for(mask=0;mask<8;mask++)
                {
                    if (getPixel(x, y+mask) < -16777216 || getPixel(x, y + mask) < -7829368)
                        ptrdata[index] = (byte) (ptrdata[index] | (0x01 << mask));
                }
                if(index==ptr_buffer) return;
                index++;
            }
        }
    }

    /**
     * convert the page to ptrdata for the WiFi cradle,
     * row by row with 432 bits per row
     */
    private void getMonoArray_WIFI()
    {
        Log.d(TAG, String.format("", "getMonoArray_WIFI"));
        DrawableBitmapContainer(content);

        int x,y;
        int index= 0;

        index=3;

        ptr_buffer=432*height/8;
        ptrdata= new byte[ptr_buffer];
        for(y=0;y<height;y++)
        {
            for(x=0;x<width;x++)
            {
                if (getPixel(x, y) < 0xFF000000 || getPixel(x, y) < 0xFF888888)
                {
                    ptrdata[index]=(byte) (ptrdata[index] | (0x01 << (7-x%8)));
                }
                if(x%8==7) index++;

                if(index>=ptr_buffer) return;
            }
            index=index+6;
            if(index >=ptr_buffer) return;
        }
    }

    private void getMonoArray()
    {
        switch (gInterface) {
            case INTERFACE_WIFI:
                getMonoArray_WIFI();
                break;
            default:
                getMonoArray_DEFAULT();
        }
    }

    public void printPage(){
        internal_printPage();
    }

    public void printPage(int height){
		resizePage(height);
        internal_printPage();
    }

	public int printPageEx(){
		return internal_printPage();
	}

	public int printPageEx(int height){
		resizePage(height);
		return internal_printPage();
	}


    /**
     * start print page
     */
    private int internal_printPage() {
        Log.d(TAG, "internal_printPage");
        lock.lock();
        try {
            getMonoArray();
            int result=0;
            final int[] wifiResult = {0};
            switch (gInterface) {
                case INTERFACE_WIFI:
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int MaxBlockSIZE =108*1000;
                                int i;
                                int total_pkg = (ptr_buffer%MaxBlockSIZE != 0)?ptr_buffer/MaxBlockSIZE +1:ptr_buffer/MaxBlockSIZE;
                                int block_size = ((ptr_buffer%MaxBlockSIZE) != 0)?ptr_buffer%MaxBlockSIZE:MaxBlockSIZE;
                                int data_offset=0;
                                byte bCutCMD[] = new byte[1];
                                Log.d(TAG, String.format( "Total:%d\n", total_pkg));

                                cradleConn.setSoTimeout(5000);
                                if(total_pkg > 1) {
                                    //send cut command
                                    SendCommand(cradleConn, PrintCUTPAPERCMD);
                                    bCutCMD[0] = 0x00;
                                    SendData(cradleConn, 1, bCutCMD,0);
                                    bCutCMD[0] = gCutpaper;
                                }
                                for(i = 0;i < total_pkg - 1; i++){
                                    SendCommand(cradleConn, PrintStartCMD);
                                    SendData(cradleConn, MaxBlockSIZE, ptrdata,data_offset);
                                    SendCommand(cradleConn, PrintCMD);
                                    data_offset +=MaxBlockSIZE;
                                }
                                if(total_pkg > 1) {
                                    //send cut command
                                    SendCommand(cradleConn, PrintCUTPAPERCMD);
                                    SendData(cradleConn, 1, bCutCMD,0);

                                }
                                SendCommand(cradleConn, PrintStartCMD);
                                SendData(cradleConn, block_size, ptrdata,data_offset);
                                SendCommand(cradleConn, PrintCMD);
                                cradleConn.setSoTimeout(cradleConnectTO);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, e.toString());
                                wifiResult[0] = -1;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Log.d(TAG, e.toString());
                                wifiResult[0] = -1;
                            }
                        }
                    });
                    th.start();
                    try {
                        th.join();
                        result = wifiResult[0];
                    } catch (InterruptedException e) {
                        Log.d(TAG, String.format("", "connect fail(InterruptedException)"));
                        e.printStackTrace();
                    } catch(Exception e) {
                        Log.d(TAG, String.format("", "connect fail(Exception)"));
                        e.printStackTrace();
                    }
                    break;
                case INTERFACE_DEFAULT:
                default:
                    try {
                        result=mService.printLineEx(ptrdata);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d(TAG, e.toString());
                    }
            }

            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * write one little-endian word when saving the bitmap to file
     * @param output
     * @param value
     */
    private void writeWord(FileOutputStream output, int value) throws IOException
    {
        byte writeOut[] = new byte[2];
        writeOut[0] = (byte) ((value >> 0) & 0xFF);
        writeOut[1] = (byte) ((value >> 8) & 0xFF);
        output.write(writeOut);
    }

    /**
     * write a little-endian 4-byte long when saving the bitmap to file
     * @param output
     * @param value
     */
    private void writeLong(FileOutputStream output, long value) throws IOException
    {
        byte writeOut[] = new byte[4];
        writeOut[0] = (byte) ((value >> 0) & 0xFF);
        writeOut[1] = (byte) ((value >> 8) & 0xFF);
        writeOut[2] = (byte) ((value >> 16) & 0xFF);
        writeOut[3] = (byte) ((value >> 24) & 0xFF);
        output.write(writeOut);
    }

    /**
     * write a little-endian Dword when saving the bitmap to file
     * @param output
     * @param value
     */
    private void writeDword(FileOutputStream output, long value) throws IOException
    {
        byte writeOut[] = new byte[4];
        writeOut[0] = (byte) ((value >> 0) & 0xFF);
        writeOut[1] = (byte) ((value >> 8) & 0xFF);
        writeOut[2] = (byte) ((value >> 16) & 0xFF);
        writeOut[3] = (byte) ((value >> 24) & 0xFF);
        output.write(writeOut);
    }

    /**
     * save the drawn bitmap to the specified png file
     *  @param path the png path want to save to
     */
    public void savePNG(String path){
        try {
            content.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(path)));
        } catch (Exception e) {
        }
    }

    /**
     * save the drawn bitmap to the specified Jpeg file
     * @param path the jpeg path want to save to
     */
    public void saveJPEG(String path){
        try {
            content.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(path)));
        } catch (Exception e) {
        }
    }

    /**
     * save the drawn bitmap to the specified Bmp file
     * @param filePath Bmp file saving name
     */
    public void saveBmp(String filePath)
    {
        if(content==null) return;

        int width       = content.getWidth();
        int height      = content.getHeight();
        int bi_RGB      = 0;
        int extraRGB    = width%4;
        int bfType      = 0x4D42;
        int biSize      = 14+40;
        int bfOffBits   = biSize+width*height*3 + (extraRGB*height) ;
        int biPlanes    = 1;
        int biBitCount  = 24;
        long biWidth    = width,biHeight = height, bfSize = bfOffBits;
        long  biSizeImage = bfSize-bfOffBits,biXPelsPerMeter = 0, biYPelsPerMeter = 0, bfReserved = 0;

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(filePath);
            writeWord(stream,bfType);
            writeDword(stream, bfSize);
            writeWord(stream, (int) bfReserved);
            writeWord(stream, (int) bfReserved);
            writeDword(stream, biSize);
            writeDword(stream, 40);
            writeLong(stream, biWidth);
            writeLong(stream, biHeight);
            writeWord(stream, biPlanes);
            writeWord(stream, biBitCount);
            writeDword(stream, bi_RGB);
            writeDword(stream, biSizeImage);
            writeLong(stream, biXPelsPerMeter);
            writeLong(stream, biYPelsPerMeter);
            writeDword(stream,  0);
            writeDword(stream,  0);

            // BMP rows are stored bottom-up
            int i,j, b_pos=0;
            byte[] data = new byte[width*height*3+(width%4)*height];
            int color;
            for (i = height-1;i>=0; i--) {
                for (j = 0; j<width; j++) {
                    color = content.getPixel(j, i);
                    if (Color.blue(color) >=255 && Color.green(color) >= 255 && Color.red(color) >= 255) {
                        data[(height-1-i)*(width*3+width%4)+b_pos] = (byte)Color.blue(color);
                        data[(height-1-i)*(width*3+width%4)+b_pos + 1] = (byte)Color.green(color);
                        data[(height-1-i)*(width*3+width%4)+b_pos + 2] = (byte)Color.red(color);
                    }
                    else
                    {
                        data[(height-1-i)*(width*3+width%4)+b_pos] = 0;
                        data[(height-1-i)*(width*3+width%4)+b_pos + 1] = 0;
                        data[(height-1-i)*(width*3+width%4)+b_pos + 2] = 0;
                    }
                    b_pos +=3;
                }
                b_pos = 0;
            }
            stream.write(data);
            stream.flush();
            stream.close();
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * print single line
     * @param Lineinfo line data
     */
    public int lineEx(byte Lineinfo[]){
        lock.lock();
        int ret=0;
        try {
            ret=mService.printLineEx(Lineinfo);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        } finally {
            lock.unlock();
        }
        return ret;
    }

    /**
     * print roll out paper
     * @param lines the blank line number want to print
     */
    public int roll(int lines)
    {
        lock.lock();
        int ret=0;
        try {
            ret=mService.printRoll(lines);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        } finally {
            lock.unlock();
        }
        return ret;
    }

    /**
     * printGetTemperature
     * @return ret
     */
    public int printGetTemperature(){
        int[] Temp = new int[1];
        Temperature=0;
        int ret=0;
        try {
            ret= mService.printGetTemperature(Temp);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        Temperature=Temp[0];
        return ret;
    }

    /**
     * printGetStatus
     * @return status
     */
    public int status()
    {
        int status = 0;
        int[] buf = new int[1];

        switch (gInterface) {
            case INTERFACE_WIFI:
                GetStatus(buf);
                status=buf[0];
                Log.d(TAG, String.format("", status));
                break;
            case INTERFACE_DEFAULT:
            default:
                try {
                    status = mService.printStatus();
                } catch (RemoteException e) {
                    Log.d(TAG, e.toString());
                }
        }
        return status;
    }

    /**
     * set printer heating on/off time
     * @param Timeon
     * @param Timeoff
     */
    public void setWorkTime(int Timeon,int Timeoff)
    {
        try {
            mService.printSetWorkTime(Timeon,Timeoff);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * set printer head density level
     * @param level density level
     */
    public void setHeatLevel(int level)
    {
        try {
            mService.printSetHeatLevel(level);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     *  get printer head density level
     * @return  level density level
     *
     */
    public int getHeatLevel() throws CtPrinterException {
        int[] levelInt = new int[1];
        int ret=0;
        try {
            ret= mService.printGetHeatLevel(levelInt);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        if(ret!=0) throw new CtPrinterException(ret);
        return levelInt[0];
    }

    /**
     * @param value the threshold temperature for prevent printer from overheating
     */
    public int setOverheatThreshold(int value)
    {
        int ret=0;

        try {
            ret=mService.printSetOverheatThreshold(value);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }

        return ret;
    }



    public void setConfig(int key, byte[] value, int valueLength) throws java.util.concurrent.ExecutionException, InterruptedException, Exception
    {
        byte val[] = new byte[8];
        if(cradleConn==null) throw new Exception("didn't connect");
        if(!cradleConn.isConnected()) {Log.d(TAG, "CradleConnect not connect");throw new Exception("didn't connect");}
            switch (key) {
                case CONFIG_CUTPAPER:
                    if(valueLength != 1) throw new Exception("PRINTER_PARA_ERR");
                    switch(value[0]){
                        case VALUE_CUTFULL:
                            val[0] = 1;
                            gCutpaper= VALUE_CUTFULL;
                            break;
                        case VALUE_CUTPARTIAL:
                            val[0] = 2;
                            gCutpaper= VALUE_CUTPARTIAL;
                            break;
                        default:
                           throw new Exception("PRINTER_PARA_ERR");

                    }

                    ExecutorService executorService= Executors.newSingleThreadExecutor();
                     Future< Integer>  future = executorService.submit(new Callable< Integer>(){
                        public Integer call() throws IOException,Exception {
                            try {
                                SendCommand(cradleConn, PrintCUTPAPERCMD);
                                SendData(cradleConn, 1, val, 0);
                                int status = 0;

                                return status;
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, e.toString());
                                throw e;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Log.d(TAG, e.toString());
                                throw e;
                            }
                        }
                    });
                    try {
                        int status = future.get();
                        executorService.shutdown();
                        Log.d(TAG, String.format( "", "setConfig OK"));
                        if(key == CONFIG_CUTPAPER) {
                            if(value[0] == VALUE_CUTFULL)
                                gCutpaper = VALUE_CUTFULL;
                            else if(value[0] == VALUE_CUTPARTIAL)
                                gCutpaper = VALUE_CUTPARTIAL;
                        }
                    } catch ( java.util.concurrent.ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        Log.d(TAG, String.format( "", "setConfig Fail"));
                        throw  e;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, String.format( "", "setConfig Fail"));
                        throw  e;
                    }

                    break;
                default:
                    throw new Exception("PRINTER_PARA_ERR");
            }
            return ;
    }


    /**
     * @param key
     * @param value
     *
     */
    public int PrinterGetConfig(int key, int[] value) {
        int ret=0;
        try {
            ret=mService.PrinterGetConfig(key,value);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        return ret;
    }


    public int PrinterSetConfig(int key, int value){
        int ret=0;
        try {
            ret=mService.PrinterSetConfig(key, value);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        return ret;
    }


    /**
     * barcode encoder
     *
     * @param contents the string you want to encode
     * @param format   the barcode format
     * @param width
     * @param height
     * @return Bitmap the barcode bitmap
     */
    public Bitmap encodeToBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException, NullPointerException, IllegalArgumentException {
        return encodeAsBitmap(contents, format, width, height);
    }

    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException, NullPointerException, IllegalArgumentException {
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contents, format, desiredWidth,
                desiredHeight, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    private static boolean isCradleReachable() {
        Context mContext = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.AppGlobals");
            mContext = (Application) activityThreadClass.getMethod("getInitialApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            Log.d(TAG, "get mContext fail = " + e);
            return false;
        }
        final WifiManager wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String ipaddr = Formatter.formatIpAddress(connectionInfo.getIpAddress());
        String ssid = connectionInfo.getSSID();
        ssid = ssid.replaceAll("", "");
        if(ipaddr.equals("") && ssid.startsWith("CASWIFI")) return true;
        Log.d(TAG, "ssid: " + ssid + " " + "addr: " + ipaddr);
        return false;
    }

    private void CradleConnect() throws IOException{
        Log.d(TAG, "CradleConnect");
        InetSocketAddress inetSA;
        //connect
        if (cradleConn==null || !cradleConn.isConnected()) {
            if(! isCradleReachable()) {Log.d(TAG, String.format( "", "isCradleReachable fail"));throw new IOException("connect UnReachable"); }
            cradleConn = new Socket();
            try {
                inetSA = new InetSocketAddress(InetAddress.getByAddress(cradleAddr), portnum);
                cradleConn.connect(inetSA, cradleConnectTO);
                cradleConn.setSoTimeout(1000);
                Log.d(TAG, String.format( "", "CradleConnect ok"));
            } catch (IOException e) {
                Log.d(TAG, String.format( "", "CradleConnect fail"));
                e.printStackTrace();
                throw e;
            }
        }
        else Log.d(TAG, "CradleConnect already");
    }

    private int CheckConnection() {
        int ret = -1;

        switch (gInterface) {
            case INTERFACE_WIFI:
                if(cradleConn.isConnected())
                {
                    ret=0;
                }
                break;
            case INTERFACE_DEFAULT:
            default:
                ret=0;
        }
        return ret;
    }

    private void DisConnect() throws InterruptedException, java.util.concurrent.ExecutionException{
        ExecutorService executorService= Executors.newSingleThreadExecutor();
          Future< Integer>  future= executorService.submit(new Callable< Integer>(){
            public Integer call() throws IOException{
                try{
                switch (gInterface) {
                    case INTERFACE_WIFI:
                        if(cradleConn!=null) {
                            cradleConn.close();
                            cradleConn=null;
                        }
                        break;
                    case INTERFACE_DEFAULT:
                    default:
                }
                } catch (IOException e) {
                    Log.d(TAG, String.format("", "DisConnect fail(IOException)"));
                    e.printStackTrace();
                    throw e;
                }
                return 0;
            }
          });
        try {
            Integer status = future.get();
            executorService.shutdown();
            Log.d(TAG, String.format( "", "connect OK"));
        } catch (  InterruptedException | java.util.concurrent.ExecutionException e) {
            e.printStackTrace();
            Log.d(TAG, String.format( "", "connect Fail"));
            throw e;
        }
    }

    public void connect(int interfaceType) throws InterruptedException, java.util.concurrent.ExecutionException, Exception{

        ExecutorService executorService= Executors.newSingleThreadExecutor();
        Future< Integer>  future = executorService.submit(new Callable< Integer>(){
            public Integer call() throws IOException{
                int retryCount=0,maxRetry=20;
                int ret = 0;
                while(true){
                try {
                    CradleConnect();
                    Log.d(TAG, String.format( "", "INTERFACE_WIFI"));
                    gInterface = INTERFACE_WIFI;
                    break;
                } catch (IOException e) {
                    retryCount++;
                    if(retryCount==maxRetry) throw e;
                    continue;
                }
                }
                return ret;
            }
        });
        try {
            Integer status = future.get();
            executorService.shutdown();
            Log.d(TAG, String.format( "", "connect OK"));
        } catch (InterruptedException e) {
            Log.d(TAG, String.format("", "connect Fail"));
            throw e;
        } catch (java.util.concurrent.ExecutionException e) {
            Log.d(TAG, String.format("", "connect Fail"));
            throw e;
        }
        catch (Exception e){
            Log.d(TAG, String.format("", "setConfig Fail"));
            throw e;
        }
    }

    public void disconnect() throws InterruptedException, java.util.concurrent.ExecutionException, Exception{
        if(gInterface == INTERFACE_DEFAULT) return;
        if(CheckConnection()==0)
        {
            try {
                DisConnect();
            } catch ( InterruptedException | java.util.concurrent.ExecutionException e) {
                e.printStackTrace();
                throw e;
            }
            catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }
       gInterface = INTERFACE_DEFAULT;
    }

    /**
     * read one reply: a 4-byte little-endian length followed by a UTF-8 JSON text
     */
    private JSONObject RevJson(Socket cradleConn) throws IOException, JSONException{
        DataInputStream inputStream = null;
        JSONObject receiveJson;
        byte[] byteResponse=null;
        byte[] pIntBuf = new byte[4];

        inputStream = new DataInputStream(cradleConn.getInputStream());
        inputStream.read(pIntBuf, 0, 4);
        Log.d(TAG, String.format( "datasize(%02x,%02x,%02x)", pIntBuf[0],pIntBuf[1],pIntBuf[2]) );
        int iBufSize = (pIntBuf[0] & 0xff) + ((pIntBuf[1] & 0xff) << 8) + ((pIntBuf[2] & 0xff) << 16) + ((pIntBuf[3] & 0xff) << 24);

        Log.d(TAG, String.format("iBufSize(%d)", iBufSize));
        if (iBufSize < 0) throw new IOException("invalid reply length");
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream resBuffer = new ByteArrayOutputStream(Math.min(iBufSize, chunk.length));
        int remaining = iBufSize;
        while (remaining > 0) {
            int n = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) throw new IOException("reply truncated");
            resBuffer.write(chunk, 0, n);
            remaining -= n;
        }

        byteResponse = resBuffer.toByteArray();
        Log.d(TAG, String.format("byteResponse:%s(%d)", new String(byteResponse,"UTF-8"),iBufSize));
        receiveJson=  new JSONObject(new String(byteResponse,"UTF-8"));
        return receiveJson;
    }

    private void SendCommand(Socket cradleConn,byte[] Cmd) throws IOException, Exception {
        int iCmd =  ((Cmd[0] & 0xff) + ((Cmd[1] & 0xff) << 8));
        DataOutputStream outputStream = new DataOutputStream(cradleConn.getOutputStream());
        DataInputStream inputStream = new DataInputStream(cradleConn.getInputStream());
        JSONObject sendJson = new JSONObject();
        JSONObject receiveJson = new JSONObject();

        Log.d(TAG, String.format("", "SendCommand", iCmd));
        sendJson.put("Mode",1);
        sendJson.put("Cmd", iCmd);
        outputStream.write(sendJson.toString().getBytes(), 0, sendJson.toString().length());
        receiveJson= RevJson(cradleConn);

        Log.d(TAG, String.format( "status:%s", receiveJson.getString("status")));
        if(! receiveJson.getString("status").equals("")) {Log.d(TAG, "");throw new Exception("Printer REV fail");}
    }


    private void SendData(Socket cradleConn,int Size,byte[] Cmd,int offset) throws IOException, Exception {
        DataOutputStream outputStream = new DataOutputStream(cradleConn.getOutputStream());
        DataInputStream inputStream = new DataInputStream(cradleConn.getInputStream());
        JSONObject sendJson = new JSONObject();
        JSONObject receiveJson = new JSONObject();

        sendJson.put("Mode", 2);
        sendJson.put("Len", Size);
        outputStream.write(sendJson.toString().getBytes(), 0, sendJson.toString().length());
        receiveJson= RevJson(cradleConn);

        Log.d(TAG, String.format( "status:%s", receiveJson.getString("status")));
        if(! receiveJson.getString("status").equals("")) {Log.d(TAG, "");throw new Exception("Printer REV fail");}

            Log.d(TAG, String.format("bData[%x]--%d(%d)",Cmd[0],Size,offset));
            outputStream.write(Cmd, offset, Size);

        receiveJson= RevJson(cradleConn);

        Log.d(TAG, String.format( "status:%s", receiveJson.getString("status")));
        if(! receiveJson.getString("status").equals("")) {Log.d(TAG, "");throw new Exception("Printer REV fail");}

        Log.d(TAG, "");
    }

    private void RevData(Socket cradleConn,int[] buf) throws IOException, JSONException {
        try {
            DataOutputStream outputStream = new DataOutputStream(cradleConn.getOutputStream());
            DataInputStream inputStream = new DataInputStream(cradleConn.getInputStream());
            JSONObject sendJson = new JSONObject();
            JSONObject receiveJson = new JSONObject();
            sendJson.put("Mode", 1);
            sendJson.put("Cmd", 5);
            outputStream.write(sendJson.toString().getBytes(), 0, sendJson.toString().length());
            receiveJson = RevJson(cradleConn);

            if (receiveJson.getString("status").equals("SUCCESS")) {
                buf[0] = 0;
                Log.d(TAG, String.format("status:%s", receiveJson.getString("status")));
            }
            else if (receiveJson.getString("status").equals("PLATEN_RELEASE")) {
                buf[0] = 20;
                Log.d(TAG, String.format("status:%s", receiveJson.getString("status")));
            }
            else if (receiveJson.getString("status").equals("NO_PAPER")) {
                buf[0] = 3;
                Log.d(TAG, String.format("status:%s", receiveJson.getString("status")));
            }
            else if (receiveJson.getString("status").equals("OVER_TEMP")) {
                buf[0] = 2;
                Log.d(TAG, String.format("status:%s", receiveJson.getString("status")));
            }
            else {
                buf[0] = -128;
                Log.d(TAG, String.format("status:%s", receiveJson.getString("status")));
            }
        } catch (IOException | JSONException e) {
            buf[0] = -128;
            throw e;
        }
    }

    private void GetStatus(int[] buf) {
        ExecutorService executorService= Executors.newSingleThreadExecutor();
        Future< Integer>  future = executorService.submit(new Callable< Integer>(){
            public Integer call() throws IOException, JSONException, Exception{
                try {
                    SendCommand(cradleConn, PrintGetStatusCMD);
                    RevData(cradleConn, buf);

                    return buf[0];
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    throw e;
                }
                catch (Exception e){
                    e.printStackTrace();
                    throw e;
                }
            }
        });

        try {
            Integer status = future.get();
            executorService.shutdown();
            Log.d(TAG, String.format( "", "GetStatus OK"));
        } catch ( java.util.concurrent.ExecutionException e) {
            Log.d(TAG, String.format("", "GetStatus fail(ExecutionException)"));
            e.printStackTrace();
            buf[0] = -128;
        } catch ( InterruptedException e) {
            Log.d(TAG, String.format("", "GetStatus fail(InterruptedException)"));
            e.printStackTrace();
            buf[0] = -128;
        }
        catch (Exception e){
            Log.d(TAG, String.format("", "GetStatus fail(Exception)"));
            e.printStackTrace();
            buf[0] = -128;
        }
    }

    /**
     * set print callback listener
     * @param listener callback
     */
    public final int setPrintCallback(PrintCallback listener) {
        if (mCallbackService == null) {
            return NOT_SUPPORT;
        }
        mPrintCallback = listener;
        try {
            mCallbackService.setCallback(mcallback);
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return 0;
    }

    public interface PrintCallback {
        void onPrintBuffer(int resp_len, int cmd_id, byte[] resp_buf);
    }

    public int getAPIService(String serviceName, int retries) {
        for (int i = 0; i < retries; i++) {
            if (getAPIService(serviceName) == 0) {
                return 0;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return getAPIService(serviceName);
    }

    private int getAPIService(String serviceName) {
        Log.d(TAG, "getPrinterAPIService");
        try {
            Object localObject = new Object();
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", new Class[]{String.class});
            binder = (IBinder) getService.invoke(localObject, new Object[]{new String(serviceName)});
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        if (binder == null) {
            Log.d(TAG, "Service is null.");
            return -1;
        } else {
            Log.d(TAG, "Find Printer binder");
            return 0;
        }
    }

}
