/*
 * Wraps PrintCodeGeneratorZxing so that callers get either a bitmap or an unchecked exception. The
 * short overload fixes the error correction level and the margin, and both overloads end in the
 * ZXing encoder.
 */
package hr.fenmera.adeoposlib.util;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR codes for printing and showing, for callers that do not handle a failed encoding: a text that
 * cannot be encoded throws IllegalArgumentException.
 */
public class PrintCodeGenerator {

    /**
     * Medium error correction and no quiet zone (receipt paper around it is white).
     */
    public static Bitmap generateQrCode(String text, int size) {
        return generateQrCode(text, size, ErrorCorrectionLevel.M, 0);
    }

    public static Bitmap generateQrCode(String text, int size, ErrorCorrectionLevel errorCorrectionLevel, int margin) {
        try {
            return PrintCodeGeneratorZxing.generateQrCode(text, size, errorCorrectionLevel, margin);
        } catch (WriterException e) {
            // The cause and its message are kept, e.g. when the text is too long for a QR code at
            // the chosen level.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
