/*
 * Shows totals on a Sunmi secondary display through the sunmi.ds DSKernel SDK. init creates and
 * initialises a kernel with the activity as context and registers a receive callback. showTotal
 * and clearTheLcd build a JSON object with "title" and "content" keys and send it as a text packet
 * addressed to DSKernel.getDSDPackageName(). The kernel field is set only in initSDK, so sending
 * before init throws, and that exception is caught and logged by the callers. Connection changes,
 * send results and incoming data all reach empty callbacks and are ignored, and showMessage,
 * precleanToWrite and close do nothing.
 */
package hr.fenmera.adeopos.peripherals.lcd;

import android.app.Activity;
import android.content.Context;

import hr.fenmera.adeopos.peripherals.lcd.sunmi.UPacketFactory;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

public class LcdScreenSunmi7Impl implements ILcdScreen {
    public static final String TAG = "LcdScreenSunmi7Impl";

    /**
     * Null until initSDK runs; every packet goes through it.
     */
    private DSKernel mDSKernel;

    /**
     * Registered in initSDK; every handler is empty, so commands, data and files from the display
     * are dropped.
     */
    IReceiveCallback mReceiveCallback = new IReceiveCallback() {

        @Override
        public void onReceiveCMD(DSData dsData) {
        }

        @Override
        public void onReceiveData(DSData dsData) {
        }

        @Override
        public void onReceiveFile(DSFile dsFile) {
        }

        @Override
        public void onReceiveFiles(DSFiles dsFiles) {
        }
    };

    /**
     * Attached to each outgoing packet; with empty handlers, success, failure and progress reports
     * go unseen.
     */
    ISendCallback mSendCallback = new ISendCallback() {
        @Override
        public void onSendSuccess(long l) {
        }

        @Override
        public void onSendFail(int i, String s) {
        }

        @Override
        public void onSendProcess(long l, long l1) {
        }
    };


    @Override
    public void init(Activity activity) {
        // Catching here keeps a failing SDK start from reaching the caller, though mDSKernel may
        // then be left unset.
        try {
            initSDK(activity);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void precleanToWrite() {
    }

    @Override
    public void showMessage(String message) {
        //Not implemented
    }

    @Override
    public void showTotal(String lebel, double value, String currency) {
        try {
            sendData4DSD(lebel, String.format("", NumberUtil.formatAsDecimalWithLocaleSeparator(value), currency));
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void clearTheLcd() {
        try {
            // Clearing is done by sending an empty title and empty content rather than a separate
            // command.
            sendData4DSD("", "");
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * For example, buildData("Total", "12,50") yields {"title":"Total","content":"12,50"}; a null
     * value leaves its key out, since JSONObject.put removes a key given null.
     */
    private String buildData(String lebel, String text) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", lebel);
            obj.put("content", text);
        } catch (JSONException e) {
            LoggingUtil.e(TAG, e);
        }
        return obj.toString();
    }

    @Override
    public void close() {
    }

    private void initSDK(Context context) {
        mDSKernel = DSKernel.newInstance();
        // The empty connection callback means sends are attempted whatever the connection state.
        mDSKernel.init(context, new IConnectionCallback() {
            @Override
            public void onDisConnect() {

            }

            @Override
            public void onConnected(final ConnState connState) {

            }
        });

        mDSKernel.addReceiveCallback(mReceiveCallback);
    }

    private void sendData4DSD(String lebel, String text) {
        String loadTxt = buildData(lebel, text);
        // The packet is addressed to the display-side package reported by the SDK and carries
        // mSendCallback.
        DataPacket dataPacket = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), loadTxt, mSendCallback);
        mDSKernel.sendData(dataPacket);
    }

}
