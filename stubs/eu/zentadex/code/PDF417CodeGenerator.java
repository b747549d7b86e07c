// Stand-in for the fiscal library's PDF417 image generator, not in the tree: ZXing encodes, the image
// is written as PNG (width/height 0 = the code's own size).
package eu.zentadex.code;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PDF417CodeGenerator {

	private final int width;
	private final int height;

	public PDF417CodeGenerator(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public BitMatrix encode(String text) throws IOException {
		try {
			return new PDF417Writer().encode(text, BarcodeFormat.PDF_417, width, height);
		} catch (WriterException e) {
			throw new IOException("Cannot encode PDF417: " + e.getMessage(), e);
		}
	}

	public void write(BitMatrix code, File file) throws IOException {
		QRCodeGenerator.writePng(code, file);
	}

	public void write(BitMatrix code, OutputStream stream) throws IOException {
		QRCodeGenerator.writePng(code, stream);
	}
}
