// Stand-in for the ZCS device SDK's printer (not served): appended text and bitmaps wait in the
// print buffer; setPrintStart moves them to SENT (text as String, images as Bitmap),
// the paper; a drawer opening is "[drawer]".
package com.zcs.sdk;

import android.graphics.Bitmap;
import android.text.Layout;

import com.zcs.sdk.print.PrnStrFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {

    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<>());

    private final List<Object> buffer = new ArrayList<>();

    public synchronized int setPrintAppendString(String text, PrnStrFormat format) {
        buffer.add(text);
        return 0;
    }

    public synchronized int setPrintAppendBitmap(Bitmap bitmap, Layout.Alignment alignment) {
        buffer.add(bitmap);
        return 0;
    }

    /** 0: ready (paper in, not busy). */
    public int getPrinterStatus() {
        return 0;
    }

    public synchronized int setPrintStart() {
        SENT.addAll(buffer);
        buffer.clear();
        return 0;
    }

    public int openBox() {
        SENT.add("[drawer]");
        return 0;
    }
}
