package rs.zenrivel.smartsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for printing data on receipts
 * Instantiating constructor is private, use createPrintData instead
 * Contains a list of print messages
 * and a base64 encoded string of a bitmap
 */
public class CustomPrintData {
    /**
     * Index order decides the extra key number, so the header is always first and the footer
     * second.
     */
    protected List<String> printMessages;
    protected String customBitmap;
    public static String BASE_MSG_KEY = "remote_print_message";
    public static String BITMAP_KEY = "remote_print_bitmap";

    /**
     * Always gives two message slots, even when either message is null.
     */
    public static CustomPrintData createPrintData(String headerMsg, String footerMsg, String bitmapStr) {
        CustomPrintData msg = new CustomPrintData();
        msg.addPrintMessage(headerMsg).addPrintMessage(footerMsg).setPrintImage(bitmapStr);
        return msg;
    }

    private CustomPrintData() {
        this.printMessages = new ArrayList<>();
        // Starts empty, not null, so an instance left without an image adds no bitmap extra.
        this.customBitmap = "";
    }

    /**
     * Keeps the given list rather than copying it, so later changes to that list show through.
     */
    private CustomPrintData(List<String> messages, String bitmap) {
        this.printMessages = messages;
        this.customBitmap = bitmap;
    }

    private CustomPrintData addPrintMessage(String msg) {
        printMessages.add(msg);
        return this;
    }

    private void clearPrintMessages() {
        printMessages.clear();
    }

    private CustomPrintData setPrintImage(String byte64Image) {
        this.customBitmap = byte64Image;
        return this;
    }

    /**
     * Returns the live list, so callers can change the messages that will be sent.
     */
    public List<String> getPrintMessages() {
        return printMessages;
    }

    public String getCustomBitmap() {
        return customBitmap;
    }
}
