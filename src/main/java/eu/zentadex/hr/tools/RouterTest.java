package eu.zentadex.hr.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a simple utility to test if the router (as in ISO/OSI) is doing
 * proper SSL routing.
 * 
 */
public class RouterTest {

	/**
	 * Each pass sends an EchoRequest one character longer, stopping after the payload passes 4500
	 * characters; any exception ends the run without printing PASS.
	 */
	public static void main(String[] args) throws Exception {

		System.out.println("This is a test to see if the router handles properly SSL requests.");
		System.out.println("It creates a series of EchoRequest messages of increasing size");
		System.out.println("between 1200 and 4500. Under normal circumstances no Exceptions");
		System.out.println("should occur.");

		URL url = new URL("https://cistest.apis-it.hr:8449/FiskalizacijaServiceTest");

		System.out.println("\nUsing " + url + "\n");
		
		String base = "";

		// Basic length pre-setup
		for (int i = 0; i < 961; i++) {
			base += "a";
		}

		while (base.length() <= 4500) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			"<soapenv:Body>" +
			"<EchoRequest xmlns=\"http://www.apis-it.hr/fin/2012/types/f73\">" +
			base +
			"</EchoRequest>" +
			"</soapenv:Body>" +
			"</soapenv:Envelope>";
			OutputStream out = null;
			InputStream in = null;
			HttpURLConnection con = null;
			
			try {
				con = (HttpURLConnection)url.openConnection();

				byte[] bytes = xml.getBytes("UTF-8");
				System.out.println("Len: " + bytes.length);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(true);
				con.setRequestProperty("Accept", "text/xml, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
				con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				con.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				
				out = con.getOutputStream();
				out.write(bytes);
				out.flush();
				out.close();
				con.connect();
				
				int statusCode = con.getResponseCode();
				String statusMessage = con.getResponseMessage();
				
				// Error statuses make getInputStream throw, so the error stream is read instead to
				// drain the response.
				try {
					in = con.getInputStream();
				} catch (IOException e) {
					in = con.getErrorStream();
				}
				
				read(in);
				in.close();
				con.disconnect();
				
			} catch (Throwable e) {
				try {
					// Any of these may still be null here; the resulting exception is swallowed so
					// the original one is rethrown.
					out.close();
					in.close();
					con.disconnect();
				} catch (Exception ex) {}
				throw e;
			}
			base += "a";
		}
		System.out.println("Test PASS");
	}
	
	public static byte[] read(InputStream inputStream) throws IOException {
		List<byte[]> parts = new ArrayList<byte[]>();        // List of filled byte[] buffers for the included content.
		int bufferSize = 8192;                               // The buffer size for the included content.
		byte[] buffer = new byte[bufferSize];                // The input buffer.
		int length = 0;                                      // The input buffer count.
		int totalcount = 0;                                  // Total number of read bytes in the input stream.
		
		// Reads until the stream returns -1, collecting copies of each chunk before one final
		// allocation of the exact total size.
		while ((length = inputStream.read(buffer)) > 0) {
			byte[] part = new byte[length];                  // The current buffer part read from the input stream.
			System.arraycopy(buffer, 0, part, 0, length);    // Fill the part.
			parts.add(part);                                 // Add the part to the list.
			totalcount += length;                            // Increment total counter.
		}
		
		byte[] content = new byte[totalcount];               // Create the return content.
		
		int startpos = 0;                                    // Start position for the integral content.
		int i;
		
		// Simply append the part arrays
		for (i = 0; i < parts.size(); i++) {
			byte[] part = parts.get(i);                      // Get the current part array.
			System.arraycopy(part, 0, content, startpos, part.length); // Append it to the content.
			parts.set(i, null);                              // The array is not needed anymore, so delete it.
			startpos += part.length;                         // Increment the start position.
		}
		
		return content;                                      // Return the buffer
	}
}
