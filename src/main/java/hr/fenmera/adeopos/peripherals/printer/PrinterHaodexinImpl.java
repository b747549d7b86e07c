/*
 * Drives a printer on serial port /dev/ttyS1 at 115200 baud by writing command bytes and text
 * straight to the port's output stream. init opens the port, keeps only its output stream and
 * sends a start-up sequence; every later method writes to that stream, so init must succeed first.
 * Text methods sleep after each line, blocking the calling thread. Image, printables, cut, flush
 * and wake-up methods send nothing.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import android_serialport_api.SerialPort;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrinterHaodexinImpl implements IPrinter {

	String TAG = "PrinterHaodexinImpl";
	protected OutputStream mOutputStream;
	private boolean stop = false;

	public PrinterHaodexinImpl() {
		Log.i("PrinterHaodexinImpl", "Called PrinterHaodexinImpl()");

	}

	@Override
	public void init(Context context) {
		try {
			Log.i(TAG, "Called init()");
			// If the port cannot be opened, getSerialPort returns null, this call throws and
			// mOutputStream stays null; UnsatisfiedLinkError needs its own catch because it is an
			// Error, not an Exception.
			mOutputStream = getSerialPort().getOutputStream();
			sendCommand(0x1B, 0x23, 0x23, 0x53, 0x54, 0x53, 0x50, 0x78);
		} catch (UnsatisfiedLinkError error){
			LoggingUtil.e(TAG, error.getMessage(), error);
		}
		catch (Exception e) {
			LoggingUtil.e(TAG, e);
		}

		// Fired even when the port failed to open.
		EventFireHelper.firePrinterInitFinishedEvent();
	}

	@Override
	public void close() {
		try {
			Log.i(TAG, "Called close():before -> stop=" + stop);
			// Set before closing, so stop reads true even when close throws.
			stop = true;
			mOutputStream.close();
			Log.i(TAG, "Called close():after -> stop=" + stop);
		} catch (Exception e) {
			LoggingUtil.e(TAG, e);
		}
	}

	@Override
	public void print(String text) {
		try {
			sendCommand(0x1B, 0x61, 0x00);
			text = StringUtils.replaceHrLetters(text);
			String[] lines = text.split("\\r?\\n");
			for (String line : lines) {
				mOutputStream.write(line.getBytes());
				// Each line blocks at least 70 ms, 60 here plus 10 in newLine, so ten lines take
				// about 0.7 s.
				sleep(60);
				newLine(1);
			}

		} catch (Exception e) {
			LoggingUtil.e(TAG, e);
		}
	}

	@Override
	public void print(ReceiptPrintTextData data) {
		// Only the total is bolded; no printables are sent.
		this.print(data.getFirstPart());
		this.setBold(true);
		this.print(data.getTotalPart());
		this.setBold(false);
		this.print(data.getSecondPart());
	}

	@Override
	public void printBrandFooter(String text) {
		try {
			sendCommand(0x1B, 0x61, 0x01);
			text = StringUtils.replaceHrLetters(text);
			mOutputStream.write(text.getBytes());
			sleep(60);
			newLine(1);
		} catch (Exception e) {
			LoggingUtil.e(TAG, e);
		}
	}

	@Override
	public void printImage(Bitmap image) {

	}

	@Override
	public void printPrintables(List<Printable> printablesList) {

	}

	@Override
	public void flushToPrinter() {

	}

	@Override
	public void wakeUp() {

	}

	@Override
	public void printQrCode(String qrData) {
		sendCommand(0x1D, 0x45, 0x43, 0x01);
		sendCommand(0x1d, 0x28, 0x6b);
		// OutputStream.write(int) keeps only the low eight bits, so this one byte equals the
		// length plus three only while qrData has at most 252 characters.
		sendCommand(qrData.length() + 3);
		sendCommand(0x00, 0x31, 0x50, 0x30);

		for (char c : qrData.toCharArray()) {
			try {
				// Each character is sent as one byte, matching the announced length.
				sendCommand(c);
			} catch (Exception e) {
				LoggingUtil.e(TAG, e);
			}
		}
		sendCommand(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30);
		sendCommand(0x1b, 0x4a, 0x30);
	}

	@Override
	public void feed(int numOfLinges) {
		newLine(numOfLinges);
	}

	@Override
	public void feedEnd() {
		// Five LFs with 10 ms after each.
		feed(5);
	}

	@Override
	public void cut() {
	}

	@Override
	public void openDrawer() {
		sendCommand(getOpenDrawerCommand());
	}

	private void sendCommand(byte[] cmd) {
		try {
			mOutputStream.write(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendCommand(int... cmd) {
		try {
			// Each int goes out as its low byte only; for example, 0x1B0A is written as 0x0A.
			for (int i = 0; i < cmd.length; i++) {
				mOutputStream.write(cmd[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void newLine(int numbers) {
		for (int i = 0; i < numbers; i++) {
			sendCommand((int) 0x0A);
			sleep(10);
		}
	}

	private SerialPort getSerialPort(){
		try {
			// Opened with flags 0; an IOException returns null to init.
			return new SerialPort(new File("/dev/ttyS1"),
					115200, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void sleep(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBold(boolean state)
	{
		try{
			byte[] cmd = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x45;

			if(state)
				cmd[2] = 0x1;
			else
				cmd[2] = 0x0;

			// Write failures are silently ignored.
			mOutputStream.write(cmd);
		}catch (Exception e){

		}
	}

	public static byte[] getOpenDrawerCommand(){
		// A new array is built on each call, so callers cannot alter a shared copy.
		return new byte[]{27, 112, 0, 25, -6};
	}
}
