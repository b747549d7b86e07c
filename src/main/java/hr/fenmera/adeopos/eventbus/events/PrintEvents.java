/*
 * Groups the print-related bus messages as static nested classes, so each request or notice is its
 * own type and subscribers choose them by class. Requests carry what to print (a receipt,
 * printables or plain text) plus flags, while the classes without fields are pure signals. All
 * fields are final and set once in the constructors.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.peripherals.printer.Printable;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.DbBasicData;

import java.util.List;

/**
 * Events to and from the print service.
 */
public class PrintEvents {

    /**
     * Prints a receipt: the original (the cash drawer may open) or a copy (isCopy, printed as the
     * print text provider prints copies). basicData holds the settings of the caller.
     */
    public static class PrintReceiptEvent {
        public final Receipt receipt;
        public final boolean openDrawer;
        public final DbBasicData basicData;
        public final boolean isCopy;

        /**
         * The two booleans sit in different positions (openDrawer second, isCopy last); passing
         * them in swapped order still compiles and gives a different print.
         */
        public PrintReceiptEvent(Receipt receipt, boolean openDrawer, DbBasicData basicData, boolean isCopy) {
            this.receipt = receipt;
            this.openDrawer = openDrawer;
            this.basicData = basicData;
            this.isCopy = isCopy;
        }
    }

    /**
     * Prints the mobile payment QR code with its logo, instructions and description.
     */
    public static class PrintMobilePaymentQRCodeEvent {
        public final List<Printable> printables;

        public PrintMobilePaymentQRCodeEvent(List<Printable> printables) {
            this.printables = printables;
        }
    }

    /**
     * A receipt was printed.
     */
    public static class PrintReceiptFinishedEvent {
        /**
         * Returns the printed receipt to subscribers so they can tell which print finished.
         */
        public final Receipt receipt;

        public PrintReceiptFinishedEvent(Receipt receipt) {
            this.receipt = receipt;
        }
    }

    /**
     * Prints the merchant's copy of a card slip.
     */
    public static class PrintMerchantSlipEvent {
        /**
         * The slip text is stored exactly as given; the event does not format or change it.
         */
        public final String text;

        public PrintMerchantSlipEvent(String text) {
            this.text = text;
        }
    }

    /**
     * Prints the customer's copy of a card slip.
     */
    public static class PrintCustomerSlipEvent {
        public final String text;

        public PrintCustomerSlipEvent(String text) {
            this.text = text;
        }
    }

    /**
     * Prints a plain text: the printer test page or a report.
     */
    public static class PrintTestPrintEvent {
        /**
         * Has the same shape as the slip events but is a separate class, so a subscriber to test
         * prints does not also receive slip prints.
         */
        public final String text;

        public PrintTestPrintEvent(String text) {
            this.text = text;
        }
    }

    /**
     * The printer settings changed: the printer is set up again.
     */
    public static class PrinterDataChangedEvent {
    }

    /**
     * The printer is to wake up from sleep.
     */
    public static class PrinterShouldWakeUpEvent {
    }

    /**
     * Opens the cash drawer.
     */
    public static class OpenCashDrawerEvent {
    }

    /**
     * The print service stopped (posted sticky): the next activity starts it again.
     */
    public static class PrintServiceStopped {
    }
}
