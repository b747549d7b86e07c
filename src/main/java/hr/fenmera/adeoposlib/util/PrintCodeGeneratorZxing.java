/*
 * Encodes text with ZXing's QRCodeWriter into a BitMatrix and copies it, pixel by pixel, into an
 * ARGB_8888 Android Bitmap. It holds no state, and PrintCodeGenerator calls it and wraps its
 * WriterException.
 */
package hr.fenmera.adeoposlib.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes drawn with ZXing as black on white bitmaps of size x size pixels.
 */
public class PrintCodeGeneratorZxing {

    /**
     * margin is the quiet zone in modules around the code; throws when the text does not fit a
     * QR code at that error correction level.
     */
    public static Bitmap generateQrCode(String text, int size, ErrorCorrectionLevel errorCorrectionLevel, int margin) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        // Letters such as č are encoded as UTF-8 bytes instead of ZXing's default ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);

        // ZXing never draws the code smaller than its modules need, so the matrix, and with it the
        // bitmap, can be larger than size when size is too small.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows are stored one after another, so index y * width + x matches the stride
                // width passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
