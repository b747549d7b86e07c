/*
 * Singleton wrapper around the woyou print service's AIDL interface. initPrinter starts and binds
 * the service, and the connection callback stores or clears the service stub. Every print and
 * settings method returns silently while the stub is null. RemoteException is logged, not thrown.
 * Binding completes asynchronously, so calls made right after initPrinter may be dropped until
 * onServiceConnected has run.
 */
package hr.fenmera.adeopos.peripherals.printer.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import hr.fenmera.adeopos.peripherals.printer.Alignment;
import hr.fenmera.adeopos.util.LoggingUtil;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class WoyouPrinter {

    public static final String TAG = "WoyouPrinter";

    /**
     * Same IWoyouService as in the printer's aidl file
     * 本例中IWoyouService与printer的aidl文件中的IWoyouService一样
     */
    private IWoyouService woyouService = null;

    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to obtain
     * it.
     */
    private static final WoyouPrinter printer = new WoyouPrinter();

    public static WoyouPrinter getInstance() {
        return printer;
    }

    /**
     * Initialize the printer service
     * 初始化printer服务
     */
    public void initPrinter(Context context) {
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // The service is started as well as bound, so it keeps running on its own, independent of
        // this binding.
        context.startService(intent);
        context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Printer service connection
     */
    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the stub turns later calls into no-ops until the service connects again.
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };

    private WoyouPrinter() {

    }

    /**
     * Print text
     * 打印文本
     */
    public void print(String text, ICallback callback) {
        if (woyouService == null) {
            return;
        }
        try {
            woyouService.printText(text, callback);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Print text with a specific font size
     * 根据指定字体大小打印文本
     */
    public void print(String text, float fontSize) {
        if (woyouService == null) {
            return;
        }
        try {
            // No callback is passed, so the service's result for this job is not reported back.
            woyouService.printTextWithFont(text, "", fontSize, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Print raw data
     * 打印原始数据
     */
    public void sendRAWData(byte[] data) {
        if (woyouService == null) {
            return;
        }
        try {
            // Bytes are forwarded unchanged with no callback.
            woyouService.sendRAWData(data, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Print image
     * 打印图片
     */
    public void printImage(Bitmap bitmap) {
        if (woyouService == null) {
            return;
        }
        try {
            // The bitmap goes to the service as given, with no resizing here.
            woyouService.printBitmap(bitmap, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Set the alignment
     * 设置对齐方式
     */
    public void align(Alignment alignment) {
        if (woyouService == null) {
            return;
        }
        try {
            // The service receives the enum ordinal, so reordering Alignment constants changes the
            // code sent.
            woyouService.setAlignment(alignment.ordinal(), null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Set the font size
     * 设置字体大小
     */
    public void setFontSize(float fontSize) {
        if (woyouService == null) {
            return;
        }
        try {
            // The size stays in effect for later printText calls on the service side, unlike
            // print(text, fontSize), which passes its size per call.
            woyouService.setFontSize(fontSize, null);
        } catch (RemoteException e) {
            LoggingUtil.e(TAG, e);
        }
    }
}
