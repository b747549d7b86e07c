// Stand-in for the fiscal library's stream and file helpers, not in the tree.
package eu.zentadex.intern;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void write(byte[] data, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** Writes to standard output; the file only names the dump. */
	public static void writeToStdio(byte[] data, File file) throws IOException {
		System.out.println("--- " + file);
		System.out.write(data);
		System.out.println();
		System.out.flush();
	}
}
