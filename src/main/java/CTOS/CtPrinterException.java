package CTOS;

import android.util.Log;

public class CtPrinterException extends Exception
{
    /**
     * OK is never matched in the constructor, so an exception built with 0 gets the default status
     * text.
     */
    public static final int OK = 0;

    public static final int PRINTER_HEAD_OVERHEAT = 0x1602; // Head Overheat
    public static final int PRINTER_PAPER_OUT = 0x1603; // Out of Paper
    public static final int PRINTER_BARCODE_GENERATE_ERR = 0x1604; // Failed to print the bar code
    public static final int PRINTER_BARCODE_CONTENT_ERR = 0x1605; // Barcode contents error
    public static final int PRINTER_BARCODE_CONTENT_LEN_ERR = 0x1606; // Barcode character length out of range
    public static final int PRINTER_BARCODE_OUTSIDE_PAPER = 0x1607; // Barcode print position outside the paper

    public static final int PRINTER_PARA_ERR = 0x1608; //Parameter input error
    public static final int PRINTER_PIC_FORMAT_NOT_SUPPORT = 0x1609; //The picture format is not supported by the printer
    public static final int PRINTER_PIC_OPEN_FAILED = 0x160a; //printer picture open failed
    public static final int PRINTER_PIC_OVER_SIZE = 0x160b; //printer picture over size
    public static final int PRINTER_HAL_FAULT = 0x160c; // HAL call failed
    /**
     * The codes are not contiguous: 0x160d to 0x1611 have no constant here and fall into the
     * default branch.
     */
    public static final int PRINTER_NOT_SUPPORT = 0x1612; //Printer not supported
    public static final int PRINTER_LANGUAGE_NOT_SUPPORT = 0x1613; //Printer does not support this language
    public static final int PRINTER_MOTOR_OVERHEAT = 0x1614; //The printer motor temperature is too high


    private static final String TAG = "CtPrinterException";

    private String status;

    private int istatus;


    /**
     * The code passed in is kept as-is in istatus whether or not it is recognised, so callers can
     * compare getError() against the constants above.
     */
    public CtPrinterException(int ret)
    {
        this.istatus = ret;
        switch (ret)
        {
            case PRINTER_HEAD_OVERHEAT: // Head Overheat
                status = "PRINTER HEAD OVERHEAT";
                break;
            case PRINTER_PAPER_OUT: // Out of Paper
                status = "PRINTER PAPER OUT";
                break;
            case PRINTER_BARCODE_GENERATE_ERR: // Failed to print the bar code
                status = "PRINTER BARCODE GENERATE ERR";
                break;
            case PRINTER_BARCODE_CONTENT_ERR: // Barcode contents error
                status = "PRINTER BARCODE CONTENT ERR";
                break;
            case PRINTER_BARCODE_CONTENT_LEN_ERR: // Barcode character length out of range
                status = "PRINTER BARCODE CONTENT LEN ERR";
                break;
            case PRINTER_BARCODE_OUTSIDE_PAPER: // Barcode print position outside the paper
                status = "PRINTER BARCODE OUTSIDE PAPER";
                break;
            case PRINTER_PARA_ERR: // Parameter input error
                status = "PRINTER PARA ERR";
                break;
            case PRINTER_PIC_FORMAT_NOT_SUPPORT: //The picture format is not supported by the printer
                status = "PRINTER PIC FORMAT NOT SUPPORT";
                break;
            case PRINTER_PIC_OPEN_FAILED: //printer picture open failed
                status = "PRINTER PIC OPEN FAILED";
                break;
            case PRINTER_PIC_OVER_SIZE: //printer picture over size
                status = "PRINTER PIC OVER SIZE";
                break;
            case PRINTER_HAL_FAULT: //printer HAL layer invoke failed
                status = "PRINTER HAL FAULT";
                break;
            case PRINTER_NOT_SUPPORT: //Printer not supported
                status = "PRINTER NOT SUPPORT";
                break;
            case PRINTER_LANGUAGE_NOT_SUPPORT: //Printer does not support this language
                status = "PRINTER LANGUAGE NOT SUPPORT";
                break;
            case PRINTER_MOTOR_OVERHEAT: //The printer motor temperature is too high
                status = "PRINTER MOTOR OVERHEAT";
                break;
            default:
                // Any code outside the known set still builds an exception; the raw value is
                // logged in decimal so it can be matched later, and getError still returns it
                // unchanged.
                Log.d(TAG, String.format("ret = %d", ret));
                status = "System Exception Default";
                break;
        }
    }


    /**
     * Logs the readable status at error level; the message is not passed to Exception, so
     * getMessage() returns null.
     */
    public void showStatus()
    {
        Log.e("CtPrinterException : ", status);
    }


    public int getError()
    {
        return istatus;
    }

}
