// Stand-in for the Sunmi dual-screen SDK (the customer display service is not served): connects at
// once and keeps the data packets sent to the display, in SENT; each send is reported successful.
package sunmi.ds;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {

    public static final List<DataPacket> SENT = Collections.synchronizedList(new ArrayList<>());

    private static final String DSD_PACKAGE_NAME = "sunmi.dsd";

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public static String getDSDPackageName() {
        return DSD_PACKAGE_NAME;
    }

    public void init(Context context, IConnectionCallback callback) {
        callback.onConnected(IConnectionCallback.ConnState.VICE_APP_CONN);
    }

    /**
     * Drops the callback, so display replies never arrive here; the Sunmi SDK delivers them to it.
     */
    public void addReceiveCallback(IReceiveCallback callback) {
    }

    public void sendData(DataPacket packet) {
        SENT.add(packet);
        if (packet.getCallback() != null) {
            packet.getCallback().onSendSuccess(SENT.size());
        }
    }
}
