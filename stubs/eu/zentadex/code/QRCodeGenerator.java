// Stand-in for the fiscal library's QR image generator, not in the tree: ZXing encodes, the image is
// written as PNG (width/height 0 = the code's own size).
package eu.zentadex.code;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class QRCodeGenerator {

	private final int width;
	private final int height;

	public QRCodeGenerator(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public BitMatrix encode(String text) throws IOException {
		try {
			return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		} catch (WriterException e) {
			throw new IOException("Cannot encode QR code: " + e.getMessage(), e);
		}
	}

	public void write(BitMatrix code, File file) throws IOException {
		writePng(code, file);
	}

	public void write(BitMatrix code, OutputStream stream) throws IOException {
		writePng(code, stream);
	}

	static void writePng(BitMatrix code, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			writePng(code, out);
		}
	}

	static void writePng(BitMatrix code, OutputStream out) throws IOException {
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				image.setRGB(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ImageIO.write(image, "png", out);
	}
}
