/*
 * Hashes text with java.security.MessageDigest and turns the 16-byte digest into 32 hex characters
 * through StringUtils.byteArrayToHexString.
 */
package hr.fenmera.adeoposlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of login secrets: passwords and PINs are stored (and compared) as this hash.
 */
public class Md5Util {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // byteArrayToHexString returns upper case, so lowering it keeps stored hashes
            // comparable as text.
            return StringUtils.byteArrayToHexString(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
