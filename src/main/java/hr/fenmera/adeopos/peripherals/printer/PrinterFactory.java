/*
 * Maps the configured printer type string to a new IPrinter on each call. Any exception while
 * reading the type or constructing a printer is logged and turns into the dummy printer. Several
 * types share one implementation.
 */
package hr.fenmera.adeopos.peripherals.printer;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * Picks the printer implementation from the POS printer type (the cloud setting, else the one
 * chosen on the device); matching is exact and case sensitive. Types without an implementation,
 * empty and unknown ones get the dummy printer, so callers never get null.
 */
public class PrinterFactory {

    public static final String TAG = "PrinterFactory";

    /**
     * Each call returns a fresh, uninitialised instance; a caller wanting one printer for the
     * session must keep the result and call init itself.
     */
    public static IPrinter getPrinter(AdeoPOSApplication application) {
        // Stays null for unmatched types and whenever the try block throws; the check at the end
        // turns that into the dummy printer.
        IPrinter printer = null;
        try {
            String posPrinterType = application.getBasicData().getPosPrinterType();
            // A String switch throws on null; such an exception would be caught below and still
            // yield the dummy printer.
            if (StringUtils.isNotEmpty(posPrinterType)) {
                switch (posPrinterType) {
                    case Constants.PRINTER_APHRODITE:
                        printer = new PrinterAphroditeImpl();
                        break;
                    case Constants.PRINTER_GALMELIA_X_POS:
                        printer = new PrinterGalmeliaXPosImpl();
                        break;
                    case Constants.PRINTER_NAVIATECUSB:
                        printer = new PrinterGenericUSB57Impl();
                        break;
                    case Constants.PRINTER_GENERICUSB80:
                        printer = new PrinterGenericUSB80Impl();
                        break;
                    case Constants.PRINTER_SUNMI57:
                        printer = new PrinterSunmi57Impl();
                        break;
                    case Constants.PRINTER_SUNMI80:
                        printer = new PrinterSunmi80AidlImpl();
                        break;
                    case Constants.PRINTER_SUNMIGENERIC57:
                        printer = new PrinterSunmiGeneric57Impl();
                        break;
                    case Constants.PRINTER_ACLASS:
                        printer = new PrinterAClasImpl();
                        break;
                    case Constants.PRINTER_CITAQ:
                        printer = new PrinterCitaqImpl();
                        break;
                    case Constants.PRINTER_HAODEXIN:
                        printer = new PrinterHaodexinImpl();
                        break;
                    case Constants.PRINTER_ZCS:
                        printer = new PrinterZcsZ92Impl();
                        break;
                    // Both types share the reconnecting implementation with the flag false; only
                    // RONGTABTDIACRITIC passes true.
                    case Constants.PRINTER_RONGTABT:
                    case Constants.PRINTER_BT_INSTANT:
                        printer = new PrinterGenericBTWithReconnectImpl(false);
                        break;
                    case Constants.PRINTER_RONGTABTDIACRITIC:
                        printer = new PrinterGenericBTWithReconnectImpl(true);
                        break;
                    // Either type setting gives the same Castles implementation, and the two
                    // Ciontek types below likewise share one class.
                    case Constants.PRINTER_CASTLES_SATURN:
                    case Constants.PRINTER_PAYTENCASTLES:
                        printer = new PrinterCastlesSaturnImpl();
                        break;
                    case Constants.PRINTER_CIONTEK:
                    case Constants.PRINTER_CIONTEK_GENEKO:
                        printer = new PrinterCiontekImpl();
                        break;
                    case Constants.PRINTER_CIONTEK_CS10:
                        printer = new PrinterCiontekCS10Impl();
                        break;
                    // Unmatched types fall through with printer still null.
                    default:
                }
            }
        } catch (Exception ex) {
            // The exception is logged rather than rethrown, so a broken printer setting never
            // stops the caller, and printing then goes to the dummy printer.
            LoggingUtil.e(TAG, "Error loading printer plugin", ex);
        }

        if (printer == null) {
            printer = new PrinterDummyImpl();
        }
        return printer;
    }
}
