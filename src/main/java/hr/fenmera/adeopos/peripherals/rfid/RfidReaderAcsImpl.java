/*
 * Reads card IDs from a USB smart-card reader and passes each ID on as an application event. init
 * opens the reader using the USB manager and device taken from the calling activity. A state
 * listener then asks the reader for the card ID whenever the state changes to 2. close releases
 * the reader and does nothing if no reader was created.
 */
package hr.fenmera.adeopos.peripherals.rfid;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.acs.smartcard.Reader;

import hr.fenmera.adeopos.activity.AuthenticationDataChangeActivity;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Arrays;

public class RfidReaderAcsImpl implements IRfidReader {

    private final String TAG = RfidReaderAcsImpl.class.getSimpleName();

    private Reader mReader;

    @Override
    public void init(Activity activity) {
        try {
            // For any activity other than the two handled below, both values stay null and are
            // passed on as null.
            UsbManager mUsbManager = null;
            UsbDevice usbDevice = null;
            if (activity instanceof LoginActivity) {
                mUsbManager = ((LoginActivity) activity).getUsbManager();
                usbDevice = ((LoginActivity) activity).getUsbDevice();
            } else if (activity instanceof AuthenticationDataChangeActivity) {
                mUsbManager = ((AuthenticationDataChangeActivity) activity).getUsbManager();
                usbDevice = ((AuthenticationDataChangeActivity) activity).getUsbDevice();
            }


            mReader = new Reader(mUsbManager);
            // The listener is attached before open, so state changes that happen while the device
            // is opening also reach it.
            mReader.setOnStateChangeListener(listener);
            mReader.open(usbDevice);

            // Each check can block the caller for 100 ms, 200 ms in all. Whether the reader opened
            // is not checked after the second wait.
            if (!mReader.isOpened()) {
                sleep(100);
            }

            if (!mReader.isOpened()) {
                sleep(100);
            }
        } catch (RuntimeException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Any interruption is printed and ignored, so the caller simply goes on after a shorter wait.
     */
    private void sleep(int xMilliq) {
        try {
            Thread.sleep(xMilliq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Reader.OnStateChangeListener listener = new Reader.OnStateChangeListener() {
        @Override
        public void onStateChange(int slotNum, int prevState, int currState) {

            if (currState == 2) {

                // automaticly get UID

                byte[] uid = new byte[300];
                byte[] getUID = {(byte) 0xFF, (byte) 0xCA, (byte) 0x00, (byte) 0x00, (byte) 0x04};

                for (; ; ) {

                    try {

                        // The reply is written into uid, which has room for up to 300 bytes. Only
                        // its first four bytes become the card number sent in the event.
                        mReader.control(0, 3500, getUID, getUID.length, uid, 300);
                        String cardNumber = StringUtils.byteArrayToHexString(Arrays.copyOfRange(uid, 0, 4));

                        Log.d(TAG, cardNumber);

                        EventFireHelper.fireRfidCardNoDetectedEvent(cardNumber);

                        break;

                    } catch (Exception e) {

                        Log.e(TAG, e.getMessage(), e);

                        // Success and failure both leave the loop, so the command is sent at most
                        // once for each state change.
                        break;

                    }
                }
            }
            return;
        }
    };

    @Override
    public void close(Activity activity) {

        if (mReader != null) {
            mReader.close();
        }

    }

}
