/*
 * Keeps packet construction for the Sunmi display library in one static helper, so callers pass
 * only the target package, the JSON text and a callback.
 */
package hr.fenmera.adeopos.peripherals.lcd.sunmi;

import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DataPacket;

/**
 * Builds the packets sent to the Sunmi customer display app.
 */
public class UPacketFactory {

    /**
     * A packet that shows the JSON {"title", "content"} text on the customer display of the given
     * display app; the callback hears whether it was sent.
     */
    public static DataPacket buildShowText(String dsdPackageName, String json, ISendCallback callback) {
        return new DataPacket(dsdPackageName, json, callback);
    }
}
