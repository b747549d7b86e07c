// Stand-in for the Ciontek device SDK's PosApiHelper under package com.ctk.sdk (not served): printed text
// and bitmaps wait in the print buffer; PrintStart moves them to SENT (text as String, images as
// Bitmap), the paper.
package com.ctk.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PosApiHelper {

    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<>());

    private static final PosApiHelper instance = new PosApiHelper();

    private final List<Object> buffer = new ArrayList<>();

    public static PosApiHelper getInstance() {
        return instance;
    }

    public synchronized int PrintInit(int gray, int fontHeight, int fontWidth, int fontZoom) {
        buffer.clear();
        return 0;
    }

    public int PrintSetAlign(int align) {
        return 0;
    }

    public int PrintSetFont(byte asciiFontHeight, byte extendFontHeight, byte zoom) {
        return 0;
    }

    public synchronized int PrintStr(String text) {
        buffer.add(text);
        return 0;
    }

    public synchronized int PrintBmp(Bitmap bitmap) {
        buffer.add(bitmap);
        return 0;
    }

    public synchronized int PrintStart() {
        SENT.addAll(buffer);
        buffer.clear();
        return 0;
    }
}
