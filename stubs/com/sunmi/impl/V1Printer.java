// Stand-in for the printer class of the Sunmi V1 device SDK (not served): keeps what each committed
// transaction printed, in SENT (text as String, images as Bitmap, alignment/line feeds as "[..]").
package com.sunmi.impl;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V1Printer {

    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<>());

    private final List<Object> transaction = new ArrayList<>();

    public V1Printer(Context context) {
    }

    public synchronized void beginTransaction() {
        transaction.clear();
    }

    public synchronized void setAlignment(int alignment) {
        transaction.add("[align " + alignment + "]");
    }

    public synchronized void printText(String text) {
        transaction.add(text);
    }

    public synchronized void printBitmap(Bitmap bitmap) {
        transaction.add(bitmap);
    }

    public synchronized void lineWrap(int lines) {
        transaction.add("[feed " + lines + "]");
    }

    public synchronized void commitTransaction() {
        SENT.addAll(transaction);
        transaction.clear();
    }
}
