/*
 * Gives every printer model one set of calls. Receipt code can queue content, feed and cut, then
 * call flushToPrinter without knowing the device, while PrinterFactory chooses the implementation.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;

import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;

import java.util.List;

/**
 * A receipt printer. Text, images and commands may be queued by the implementation;
 * flushToPrinter sends what is queued. init always ends by firing the printer-init-finished event.
 */
public interface IPrinter {

    void init(Context context);

    void close();

    void wakeUp();

    void print(String text);

    void print(ReceiptPrintTextData printTextData);

    void printBrandFooter(String brandFooter);

    void printQrCode(String qrData);

    void printImage(Bitmap bitmap);

    void printPrintables(List<Printable> printables);

    void feed(int numOfLines);

    void feedEnd();

    void cut();

    void openDrawer();

    void flushToPrinter();
}
