// Stand-in for the Sunmi (woyou) printer service on the device (not served): a binder that keeps
// what it was sent, in SENT (text as String, raw ESC/POS commands as byte[], images as Bitmap,
// other calls as "[..]"). A run binds it for the service intent the app uses, e.g. with
// Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No method invokes the ICallback it gets, whereas the device service reports each call's result
 * through it.
 */
public class WoyouService extends IWoyouService.Stub {

    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void printText(String text, ICallback callback) {
        SENT.add(text);
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) {
        SENT.add(text);
    }

    @Override
    public void sendRAWData(byte[] data, ICallback callback) {
        SENT.add(data);
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) {
        SENT.add(bitmap);
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) {
        SENT.add("[align " + alignment + "]");
    }

    @Override
    public void setFontSize(float fontSize, ICallback callback) {
        SENT.add("[font " + fontSize + "]");
    }
}
