/*
 * Command-line check that prints whether the runtime allows AES keys of 256 bits, and if not, the
 * security folder under java.home where the policy jars belong.
 */
package eu.zentadex.tools;

import java.io.File;

import javax.crypto.Cipher;

public class JCETest {

    public static void main(String[] args) throws Exception {
    	// Integer.MAX_VALUE means no limit; any value below 256 means a restricted crypto policy.
    	int maxAesKey = Cipher.getMaxAllowedKeyLength("AES");
		if (maxAesKey < 256) {
			File jcePath = new File(System.getProperty("java.home"), "lib" + File.separator + "security");
    		System.out.println("PROBLEM: Unlimited JCE is *not* installed!\n\n"
    			+ "Download JCE Unlimited Strength (https://www.google.hr/search?q=unlimited+jce) and copy the new");
    		System.out.println("local_policy.jar and US_export_policy.jar files to "
    			+ jcePath);
    		return;
    	}

    	System.out.println("OK: Unlimited JCE is installed, you should be fine.");
    }
}
