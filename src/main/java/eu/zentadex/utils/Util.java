package eu.zentadex.utils;

import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.intern.Base64;
import eu.zentadex.intern.XmlUtils;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * <p>Program util</p>
 * Programove pomocne metody
 */
public class Util {

	/**
	 * <p>Round 2 digits</p>
	 * Zaokruhlia zadanu sumu
	 * @param d suma
	 * @return zaokruhlena suma
	 */
	public static Double roundAmount(Double d) {
    	// Rounds half up to 2 decimals by formatting and parsing back, e.g. 2.345 -> "2.35" ->
    	// 2.35. Because the value passes through a double, a binary value just below a half may
    	// round down.
    	if(d == null) return null;
    	return Double.parseDouble(formatAmount(d));
    }
	
	
	/**
	 * <p>Round n digits</p>
	 * Zaokruhlia zadanu sumu
	 * @param d suma
	 * @param digits pocet zaokruhlovanych cislic
	 * @return zaokruhlena suma
	 */
	public static Double roundAmount(Double d, int digits) {
	    if(d == null) return null;
        return Double.parseDouble(formatAmount(d, digits));
    }
	
	
	/**
	 * <p>Format amount 2 digits</p>
	 * Do 2 desatinnych miest
	 * @param d suma
	 * @return sformatovana suma
	 */
	public static String formatAmount(Double d) {
	    if(d == null) return null;
        
		// The English locale forces a '.' decimal point, which Double.parseDouble in the round
		// methods needs; a comma locale would make parsing fail.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		// The format always shows two decimals, e.g. 5 -> "5.00" and 0.5 -> "0.50".
		DecimalFormat df = new DecimalFormat("#0.00", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        
        return df.format(d);
    }
	
	
	/**
	 * <p>Format amount n digits</p>
	 * Do n desatinnych miest
	 * @param d suma
	 * @param digits pocet zaokruhlovanych cislic
	 * @return sformatovana suma
	 */
	public static String formatAmount(Double d, int digits) {
	    if(d == null) return null;
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		DecimalFormat df;
		if (digits > 0) {
			// The mask holds up to 20 zeros, so digits above 20 throws
			// StringIndexOutOfBoundsException. For example, digits=3 gives "#0.000".
			String mask = "#0." + "00000000000000000000".substring(0, digits);
			
			df = new DecimalFormat(mask, symbols);
			
		} else {
			// Unlike the branch above, this format has no symbols argument and uses the default
			// locale, so negative digits are treated like 0.
			df = new DecimalFormat("#0");
		}
	
        df.setRoundingMode(RoundingMode.HALF_UP);
        
        return df.format(d);
    }
	
	
	/**
	 * <p>Parse 2 digits amount</p>
	 * Parsuje 2 desatinne miesta.
	 * @param s sformatovana suma
	 * @return zaokruhlena suma
	 * @throws IllegalArgumentException
	 */
	public static Double parseAmount(String s) throws IllegalArgumentException {
		if (s == null) return null;
		// Non-numeric input throws NumberFormatException, which is a subclass of
		// IllegalArgumentException. The result is rounded, e.g. "1.005" -> 1.01 or 1.0 depending
		// on the binary value.
		return Util.roundAmount(Double.parseDouble(s));
	}
	
	
	/**
	 * <p>Parse n digits amount</p>
	 * Parsuje n desatinnych miest.
	 * @param s sformatovana suma
	 * @param digits pocet zaokruhlovanych cislic
	 * @return zaokruhlena suma
	 * @throws IllegalArgumentException
	 */
	public static Double parseAmount(String s, int digits) throws IllegalArgumentException {
		if (s == null) return null;
		return Util.roundAmount(Double.parseDouble(s), digits);
	}
	
	
	/**
	 * <p>Parse Decimal to Double</p>
	 * Prevedie parsnutu sumu na double
	 * @param s sformatovana suma
	 * @return suma
	 * @throws IllegalArgumentException
	 */	
	public static Double parseDouble(String s) throws IllegalArgumentException {
		if (s == null) return null;
		return Double.parseDouble(s);
	}
	
	
    /**
     * <p>Konvertuje bytovy retazec na hexa retazec</p>
     * Knvertuje bajtovy retazec na hexa retazec s velkymi pismenami
     * @param data - bajtovy retazec
     * @return hexa retazec
     */
    public static String asHex(byte[] data) {
    	return asHex(data, true);
    }


    /**
     * <p>Konvertuje bytovy retazec na hexa retazec</p>
     * Knvertuje bajtovy retazec na hexa retazec s velkymi alebo malymi pismenami
     * @param data - bajtovy retazec
     * @param uppercase - velke pismena
     * @return hexa retazec
     */
    public static String asHex(byte[] data, boolean uppercase) {
        StringBuilder hexdata = new StringBuilder();

        for (byte b : data) {
            // %02X pads each byte to two digits, so the output is always twice the array length,
            // e.g. {10, -1} -> "0AFF".
            hexdata.append(String.format(uppercase ? "%02X" : "%02x", b));
        }
        
        return hexdata.toString();
    }


    /**
     * <p>Returns MD5 message digest</p>
     * Returns MD5 message digest from byte string
     * @param data - byte string
     * @return MD5 message digest
     */
    public static byte[] md5Digest(byte[] data) {
    	try {
            return MessageDigest.getInstance("MD5").digest(data);
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    }


    /**
     * <p>Returns SHA-1 message digest</p>
     * Returns SHA-1 message digest from byte string
     * @param data - byte string
     * @return SHA-1 message digest
     */
	public static byte[] sha1Digest(byte[] data) {
		return digest("SHA-1", data);
	}


    /**
     * <p>Returns SHA-256 message digest</p>
     * Returns SHA-256 message digest from byte string
     * @param data - byte string
     * @return SHA-256 message digest
     */
	public static byte[] sha256Digest(byte[] data) {
		return digest("SHA-256", data);
	}


	private static byte[] digest(String algorithm, byte[] data) {
		try {
			// The checked NoSuchAlgorithmException is wrapped as unchecked; SHA-1 and SHA-256 are
			// standard algorithms that every Java platform must provide.
			return MessageDigest.getInstance(algorithm).digest(data);
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
	}


    /**
     * <p>Encode data in BASE64</p>
     * Kodovanie bytoveho retazca do BASE64 so zalomovanim riadkov
     * @see Util#base64encode(byte[], int)
     * @param data - byte string
     * @return string in BASE64
     */
    public static String base64encode(byte[] data) {
        return Base64.encode(data, true);
    }
    
    
    /**
     * <p>Encode data in BASE64</p>
     * Kodovanie bytoveho retazca do BASE64
     * @see Util#base64encode(byte[], int)
     * @param data - byte string
     * @param linebreaks - zalomovanie textu do riadkov
     * @return string in BASE64
     */
	public static String base64encode(byte[] data, boolean linebreaks) {
		return Base64.encode(data, linebreaks);
	}


    /**
     * <p>Encode data in BASE64</p>
     * Kodovanie bytoveho retazca do BASE64
     * @param data - byte string
     * @param options - prepinace
     * @return string in BASE64
     */
	public static String base64encode(byte[] data, int options) {
		return Base64.encode(data, options);
	}


    /**
     * <p>Decode string from Base64.</p>
     * Dekoduje BASE64 retazec
     * @param base64 - BASE64 retazec
     * @return byte string
     * @throws IllegalArgumentException - pri neplatnom BASE64 retazci
     */
    public static byte[] base64decode(String base64) throws IllegalArgumentException {
        return Base64.decode(base64);
    }
    
    
    /**
     * <p>Spaja dve polia bytov do jedneho</p>
     * @param array1 - prve pole bytov
     * @param array2 - druhe pole bytov
     * @return spojene pole bytov
     */
    public static byte[] mergeArrays(final byte[] array1, final byte[] array2) {
        // Both arrays must be non-null; the result is array1's bytes followed by array2's bytes.
        byte[] result = new byte[array1.length + array2.length];

        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        
        return result;
    }
	
	
	/**
	 * <p>Konvertuje XML objekt danej triedy na instanciu objektu</p>
	 * Pouzije sa metoda xmlToObject z XmlUtils
	 * @see eu.zentadex.intern.XmlUtils#xmlToObject(String, Class)
	 * @param xmlData XML data
	 * @param objectClass Cielova trieda
	 * @return Parsnuty objekt
	 * @throws ObjectConversionException
	 */
	public static <T> T xmlToObject(String xmlData, Class<T> objectClass) throws ObjectConversionException {
    	return XmlUtils.xmlToObject(xmlData, objectClass);
    }
    
	
	/**
	 * <p>Konvertuje objekt na XML retazec</p>
	 * Pouzije sa metoda objectToXml z XmlUtils
	 * @see eu.zentadex.intern.XmlUtils#objectToXml(Object, int)
	 * @param object Konvertrovany objekt
	 * @return XML retazec
	 * @throws ObjectConversionException
	 */
	public static String objectToXml(final Object object) throws ObjectConversionException {
    	// Options value 0 means no optional settings are applied.
    	return XmlUtils.objectToXml(object, 0);
    }


	/**
	 * <p>Konvertuje objekt na XML retazec</p>
	 * Pouzije sa metoda objectToXml z XmlUtils
	 * @see eu.zentadex.intern.XmlUtils#objectToXml(Object, int)
	 * @param object Konvertrovany objekt
	 * @param options Volitelne nastavenia
	 * @return XML retazec
	 * @throws ObjectConversionException
	 */
	public static String objectToXml(Object object, int options) throws ObjectConversionException {
    	return XmlUtils.objectToXml(object, options);
    }

	
	/**
	 * <p>Zisti, ci obsahuje XML hlavicku</p>
	 * Ak nie, tak ju prida
	 * @param xmlData XML retazec
	 * @return Modifikovany XML, vzdy s hlavickou
	 */
	public static String ensureXmlHeader(String xmlData) {
    	return XmlUtils.ensureHeader(xmlData);
    }
}
