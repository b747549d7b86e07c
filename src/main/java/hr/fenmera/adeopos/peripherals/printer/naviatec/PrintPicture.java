/*
 * POS_PrintBMP is static and keeps no state: it scales the bitmap, writes an eight-byte header,
 * then sets bits row by row into one array that the caller sends.
 */
package hr.fenmera.adeopos.peripherals.printer.naviatec;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the ESC/POS raster image command (GS v 0): one bit per dot, a dot is printed
 * where the pixel is dark and not transparent.
 */
public class PrintPicture {

    /**
     * The image is scaled to fit maxWidth x maxHeight dots, keeping its proportions; each row is
     * padded to whole bytes.
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Unlike BitmapUtil.resizeBitmap, this can also scale up. For example, 400x200 into
        // 384x384 gives scale min(0.96, 1.92) = 0.96, which is 384x192 dots.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        // 384 dots give 48 bytes per row; 100 dots give 13, with the last 4 bits blank. The array
        // starts all zero, so every bit left unset is a white dot.
        int widthBytes = (width + 7) / 8;
        byte[] command = new byte[8 + widthBytes * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0;
        command[4] = (byte) (widthBytes & 0xFF);
        command[5] = (byte) ((widthBytes >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            scaled.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                // Pure red (255,0,0) gives luminance 76, below 128, so it prints; mid grey
                // (128,128,128) gives exactly 128 and stays white.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // The leftmost dot is the top bit, so x = 10 sets bit 0x20 of the row's second
                    // byte.
                    command[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
