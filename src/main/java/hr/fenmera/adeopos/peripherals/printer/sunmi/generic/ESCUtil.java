/*
 * Static factories for single ESC/POS commands, each built as ESC, a command byte and a mode
 * value. Every call returns a new array, so a caller may change or keep it without affecting other
 * callers.
 */
package hr.fenmera.adeopos.peripherals.printer.sunmi.generic;

/**
 * ESC/POS commands sent as raw data to the Sunmi printer service.
 */
public class ESCUtil {

    private static final byte ESC = 0x1B;

    /** ESC a n: justification (0 left, 1 centre, 2 right). */
    public static byte[] alignLeft() {
        return new byte[]{ESC, 0x61, 0};
    }

    public static byte[] alignCenter() {
        return new byte[]{ESC, 0x61, 1};
    }

    public static byte[] alignRight() {
        return new byte[]{ESC, 0x61, 2};
    }

    /** ESC E n: emphasised (bold) on/off. */
    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 1};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0};
    }

    /** ESC - n: underline, 1 dot thick / off. */
    public static byte[] underlineWithOneDotWidthOn() {
        return new byte[]{ESC, 0x2D, 1};
    }

    public static byte[] underlineOff() {
        return new byte[]{ESC, 0x2D, 0};
    }
}
