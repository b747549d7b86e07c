/*
 * Chooses the customer-display implementation from the configured type string in the application's
 * basic data. Only the exact, case-sensitive values "Sunmi7", "Citaq" and "AClass" select a real
 * implementation. An empty or unrecognised value, or a constructor that throws, leads to the dummy
 * implementation, so callers always receive a usable object.
 */
package hr.fenmera.adeopos.peripherals.lcd;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

public class LcdScreenFactory {

    public static final String TAG = "LcdScreenFactory";

    public static ILcdScreen getLcdScreen(AdeoPOSApplication application) {
        String posLcdScreenType = application.getBasicData().getPosLcdScreenType();
        ILcdScreen posLcdScreen = null;
        try {
            // Only a non-empty type string reaches the switch; anything else falls through to the
            // dummy.
            if (StringUtils.isNotEmpty(posLcdScreenType)) {
                switch (posLcdScreenType) {
                    case "Sunmi7":
                        posLcdScreen = new LcdScreenSunmi7Impl();
                        break;
                    case "Citaq":
                        posLcdScreen = new LcdScreenCitaqImpl();
                        break;
                    case "AClass":
                        posLcdScreen = new LcdScreenAclasImpl();
                        break;

                    default:
                }
            }
        } catch (Exception ex) {
            // A failing constructor is logged rather than propagated, and the null result is
            // replaced below.
            LoggingUtil.e(TAG, "Error loading lcd screen plugin", ex);
        }

        // Guarantees a non-null return, so callers need not check.
        if (posLcdScreen == null) {
            posLcdScreen = new LcdScreenDummyImpl();
        }
        return posLcdScreen;
    }

}
