package hr.fenmera.adeopos.peripherals.printer.naviatec;

/**
 * ESC/POS commands of the USB receipt printers.
 */
public class Command {

    /** Line feed: prints the buffer and moves one line on. */
    public static final byte[] LF = {0x0A};
}
