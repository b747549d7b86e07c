// Stand-in for the fiscal library's Base64 codec, not in the tree (java.util.Base64 does the work).
package eu.zentadex.intern;

public class Base64 {

	/** Line breaks every 76 characters (MIME) when asked for. */
	public static String encode(byte[] data, boolean lineBreaks) {
		return lineBreaks ? java.util.Base64.getMimeEncoder().encodeToString(data) : java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Options: 0 = one line, any other value = MIME line breaks. */
	public static String encode(byte[] data, int options) {
		return encode(data, options != 0);
	}

	public static byte[] decode(String base64) throws IllegalArgumentException {
		return java.util.Base64.getMimeDecoder().decode(base64);
	}
}
