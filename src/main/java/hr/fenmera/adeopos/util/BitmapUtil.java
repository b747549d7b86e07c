/*
 * Both helpers are static and keep no state: one decodes a Base64 image into a printable list, the
 * other returns either its input, a scaled copy or a new padded bitmap.
 */
package hr.fenmera.adeopos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import hr.fenmera.adeopos.peripherals.printer.Printable;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Images for the printers: logos from Base64 and fitting to the paper.
 */
public class BitmapUtil {

    /**
     * One image printable from a Base64 image (PNG, JPEG...); an empty list when the bytes
     * are no image.
     */
    public static List<Printable> getPrintableList(String imageBase64) {
        List<Printable> printables = new ArrayList<>();
        // A null from the Base64 decoder, or bytes BitmapFactory cannot decode, both end in an
        // empty list rather than an exception.
        byte[] bytes = StringUtils.decodeBase64ToBinary(imageBase64);
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            // The printable is image only, with no text and no feed count.
            printables.add(new Printable(bitmap, null, null));
        }
        return printables;
    }

    /**
     * Scales the image, keeping its proportions, to fit maxWidth x maxHeight (never up), then, when
     * pageWidth is wider, centres it on a white strip pageWidth wide, so printers that print images
     * from the left edge print it centred. A pageWidth of 0 leaves it as scaled.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight, int pageWidth) {
        // For example, 800x400 into 300x300 on a 384 page: scale min(1, 0.375, 0.75) = 0.375 gives
        // 300x150, which is then drawn on a 384x150 white strip at x = 42.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // At scale 1 the input bitmap itself is passed on, not a copy, and it is returned as is
        // when no padding is needed.
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
        if (pageWidth <= scaled.getWidth()) {
            return scaled;
        }
        Bitmap page = Bitmap.createBitmap(pageWidth, scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaled, (pageWidth - scaled.getWidth()) / 2f, 0, null);
        return page;
    }
}
