/*
 * Turns a Base64 PKCS#12 blob and its password into a KeyStore and its first private-key entry,
 * and caches the result as a BKS file so later loads skip PKCS#12 parsing. On a cache miss it
 * tries the platform PKCS#12 parser and then BouncyCastle. It writes the cache through a temporary
 * file and rename, then deletes older cache files so only the current blob's cache remains. It
 * also loads a BKS trust store and checks a certificate's validity dates. Public loaders log
 * failures instead of throwing, so callers must check the returned values for null.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateUtil {

    /**
     * Passed explicitly to KeyStore.getInstance for the fallback parse only; it is not registered
     * as a global provider.
     */
    private static final Provider PKCS12_BC_PROVIDER = new BouncyCastleProvider();
    private static final String CACHE_DIR_NAME = "certificate-cache";
    private static final String BKS_CACHE_FILE_PREFIX = "pk-";
    private static final String BKS_CACHE_FILE_SUFFIX = ".bks";
    private static final String CACHE_ALIAS = "cached_certificate";
    private static final String TAG = "CertificateUtil";

    /**
     * If getInstance fails, the result is null; if load fails, the error is logged and the
     * unloaded instance is returned.
     */
    public static KeyStore loadTrustStore(InputStream inputStream, String storePass) {
        KeyStore trustStore = null;
        try {
            trustStore = KeyStore.getInstance("BKS");
            try {
                trustStore.load(inputStream, storePass.toCharArray());
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG,e.getMessage(), e);
        }
        return trustStore;
    }

    /**
     * The result is never null itself, but both halves are null when parsing fails, so callers
     * must check them.
     */
    public static Pair<KeyStore, KeyStore.PrivateKeyEntry> loadKeyStorePrivateKeyEntry(Context context,String pfxAsBase64,String password){

        KeyStore ks = null;
        KeyStore.PrivateKeyEntry entry = null;
        try {
            byte[] pkcs12Data = StringUtils.decodeBase64ToBinary(pfxAsBase64);
            char[] storePass = password.toCharArray();
            // The name depends only on the blob's bytes, not the password; a cached file saved
            // under another password fails to load and is then deleted and rebuilt.
            File cacheFile = getBksCacheFile(context, pkcs12Data);

            Pair<KeyStore, KeyStore.PrivateKeyEntry> cachedEntry = tryLoadFromCache(cacheFile, storePass);
            if (cachedEntry != null) {
                return cachedEntry;
            }

            // Kept only so the platform error can be logged once the fallback has succeeded.
            Exception pkcs12Exception = null;
            try {
                // A null provider selects the platform's default PKCS12 implementation.
                Pair<KeyStore, KeyStore.PrivateKeyEntry> parsedEntry = loadPkcs12PrivateKeyEntry(pkcs12Data, storePass, null);
                ks = parsedEntry.first;
                entry = parsedEntry.second;
            } catch (Exception e) {
                pkcs12Exception = e;
            }

            // Platform PKCS12 loading failed; fall back to BouncyCastle
            if (entry == null || ks == null) {
                // If this parse also throws, control jumps to the outer catch, which logs only the
                // BouncyCastle error and not the platform one.
                Pair<KeyStore, KeyStore.PrivateKeyEntry> parsedEntry = loadPkcs12PrivateKeyEntry(pkcs12Data, storePass, PKCS12_BC_PROVIDER);
                ks = parsedEntry.first;
                entry = parsedEntry.second;
                if (pkcs12Exception != null) {
                    LoggingUtil.e(TAG, "Platform PKCS12 load failed, BouncyCastle fallback succeeded", pkcs12Exception);
                }
            }

            if (entry != null && ks != null) {
                // ks and entry are already set, so if the cache write throws, the outer catch logs
                // it and the loaded key is still returned; cleanup is skipped in that case.
                writeBksCache(cacheFile, storePass, entry);
                cleanupOldCacheFiles(cacheFile, BKS_CACHE_FILE_PREFIX, BKS_CACHE_FILE_SUFFIX);
            } else {
                throw new Exception("Could not load certificate");
            }

        } catch (Exception e) {
            LoggingUtil.e(TAG,e.getMessage(),e);

        }

        return new Pair<>(ks,entry);

    }


    /**
     * checkValidity compares against the current time; the cast requires the entry to hold an
     * X.509 certificate.
     */
    public static void validateCertificate (KeyStore.PrivateKeyEntry entry) throws CertificateNotYetValidException, CertificateExpiredException {

        X509Certificate cert = (X509Certificate)entry.getCertificate();
        cert.checkValidity();

    }

    /**
     * Returns null for a missing file or any load error. A file that fails to load is deleted so
     * the next call rebuilds it from the PKCS#12 data.
     */
    private static Pair<KeyStore, KeyStore.PrivateKeyEntry> tryLoadFromCache(File cacheFile, char[] storePass) {

        if (cacheFile == null || !cacheFile.exists()) {
            return null;
        }
        // try-with-resources closes the stream before the catch block deletes the file.
        try (FileInputStream fileInputStream = new FileInputStream(cacheFile)) {

            KeyStore cachedStore = KeyStore.getInstance("BKS");
            cachedStore.load(fileInputStream, storePass);

            Pair<KeyStore, KeyStore.PrivateKeyEntry> cachedPair = extractPrivateKeyEntry(cachedStore, storePass);

            return cachedPair;

        } catch (Exception cacheException) {

            Log.w(TAG,
                    "Failed to load cached certificate, rebuilding from source",
                    cacheException);
            //noinspection ResultOfMethodCallIgnored
            cacheFile.delete();

        }

        return null;
    }

    private static Pair<KeyStore, KeyStore.PrivateKeyEntry> loadPkcs12PrivateKeyEntry(byte[] pkcs12Data, char[] storePass,
                                                                                        Provider provider) throws Exception {

        KeyStore ks;
        if (provider == null) {
            ks = KeyStore.getInstance("PKCS12");
        } else {
            ks = KeyStore.getInstance("PKCS12", provider);
        }
        ks.load(new ByteArrayInputStream(pkcs12Data), storePass);

        return extractPrivateKeyEntry(ks, storePass);
    }

    /**
     * Takes the first key entry in alias enumeration order, using the store password as the entry
     * password. A ClassCastException from a non-private key entry is logged and the scan moves on.
     * Other getEntry errors propagate.
     */
    private static Pair<KeyStore, KeyStore.PrivateKeyEntry> extractPrivateKeyEntry(KeyStore ks, char[] storePass) throws Exception {

        KeyStore.PrivateKeyEntry entry = null;

        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
            try {
                String alias = e.nextElement();
                if (ks.isKeyEntry(alias)) {
                    entry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias,
                            new KeyStore.PasswordProtection(storePass));
                    break;
                }
            } catch (ClassCastException ex) {
                LoggingUtil.e(TAG + ".ClassCastException", ex.getMessage(), ex);
            }
        }

        if (entry == null) {
            throw new Exception("Could not load certificate");
        }

        return new Pair<>(ks, entry);
    }

    private static void writeBksCache(File cacheFile, char[] storePass, KeyStore.PrivateKeyEntry entry) throws Exception {
        writeKeyStoreCache(cacheFile, storePass, entry, "BKS");
    }

    /**
     * The store is written to a .tmp sibling first, so the final name never holds a partly written
     * file; a failed write removes the temp file and rethrows.
     */
    private static void writeKeyStoreCache(File cacheFile, char[] storePass, KeyStore.PrivateKeyEntry entry,
                                           String keyStoreType) throws Exception {

        File cacheDir = cacheFile.getParentFile();
        if (cacheDir != null && !cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new Exception("Unable to create certificate cache directory");
        }

        File tempCacheFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".tmp");
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempCacheFile)) {

            KeyStore cacheStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream initialises an empty store to hold the single entry.
            cacheStore.load(null, storePass);
            // The fixed alias lets extractPrivateKeyEntry find the entry again when the cache is
            // read back.
            cacheStore.setEntry(CACHE_ALIAS,
                    entry,
                    new KeyStore.PasswordProtection(storePass));
            cacheStore.store(fileOutputStream, storePass);
        } catch (Exception cacheWriteException) {
            //noinspection ResultOfMethodCallIgnored
            tempCacheFile.delete();
            throw cacheWriteException;
        }

        // The old file is removed first because File.renameTo onto an existing file is not
        // guaranteed to succeed on every platform.
        if (cacheFile.exists() && !cacheFile.delete()) {
            throw new Exception("Unable to replace existing certificate cache");
        }

        if (!tempCacheFile.renameTo(cacheFile)) {
            //noinspection ResultOfMethodCallIgnored
            tempCacheFile.delete();
            throw new Exception("Unable to finalize certificate cache");
        }
    }

    /**
     * Skips the active file and non-files; any other name matching both prefix and suffix is
     * deleted. Names ending in ".bks.tmp" do not end with the suffix, so they are left in place.
     */
    private static void cleanupOldCacheFiles(File activeCacheFile, String prefix, String suffix) {
        File cacheDir = activeCacheFile.getParentFile();
        File[] cacheFiles = cacheDir != null ? cacheDir.listFiles() : null;
        if (cacheFiles == null) {
            return;
        }
        for (File candidate : cacheFiles) {
            if (candidate == null) {
                continue;
            }
            if (candidate.equals(activeCacheFile) || !candidate.isFile()) {
                continue;
            }
            String name = candidate.getName();
            if (name.startsWith(prefix) && name.endsWith(suffix)) {
                //noinspection ResultOfMethodCallIgnored
                candidate.delete();
            }
        }
    }

    /**
     * Produces a name such as pk- followed by the hex SHA-256 of the blob and .bks, inside the
     * certificate-cache directory.
     */
    private static File getBksCacheFile(Context context, byte[] pkcs12Data) throws Exception {
        return new File(getCacheDir(context), BKS_CACHE_FILE_PREFIX + sha256Hex(pkcs12Data) + BKS_CACHE_FILE_SUFFIX);
    }

    private static File getCacheDir(Context context) throws Exception {
        // The no-backup directory keeps the cached key out of Android auto backup; files storage
        // is used when it returns null.
        File baseDir = context.getNoBackupFilesDir();
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        if (baseDir == null) {
            throw new Exception("Application file storage is unavailable");
        }
        return new File(baseDir, CACHE_DIR_NAME);
    }

    private static String sha256Hex(byte[] data) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return StringUtils.byteArrayToHexString(digest.digest(data));
    }

}
