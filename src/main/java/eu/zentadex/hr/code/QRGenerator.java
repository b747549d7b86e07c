package eu.zentadex.hr.code;

import eu.zentadex.code.QRCodeGenerator;
import eu.zentadex.hr.model.Racun;
import eu.zentadex.hr.service.ReceiptUrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * QR generator for a receipt verification link; data stays null until a setData overload is
 * called.
 */
public class QRGenerator extends QRCodeGenerator {

	public QRGenerator() {
		this(0, 0);
	}

	public QRGenerator(int width, int height) {
		super(width, height);
	}

	private String data;

	/**
	 * Delegates URL building; IllegalArgumentException from the builder passes through.
	 */
	public static String getQRCodeContent(String oib, String brOznRac, double total, Date dt) throws IllegalArgumentException {
		return ReceiptUrlBuilder.buildReceiptUrl(oib, brOznRac, total, dt);
	}

	public String getData() {
		return data;
	}
	
	public void setData(Racun racun, String oib) {
		data = racun.getQRCodeContent(oib);
	}
	
	public void setData(String oib, String nakedJIR, double total, Date dt) {
		data = getQRCodeContent(oib, nakedJIR, total, dt);
	}

	public void write(File file) throws IOException {
		// Encodes the current data, which is null if setData was never called.
		write(encode(data), file);
	}

	public void write(OutputStream stream) throws IOException {
		write(encode(data), stream);
	}

}
