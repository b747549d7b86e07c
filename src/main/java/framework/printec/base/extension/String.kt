/*
 * Extension functions on String that convert between hex, BCD, binary and character text, turn
 * digit strings into amounts, test which character classes a string holds, cut fixed-width fields,
 * mask card numbers, handle date text, hash and build query strings. Several functions build on
 * others: xorOperation feeds both operands through toBcdByteArray, convertToNumberWithDecimals
 * strips separators with removeDecimalChar and checks the result with containsOnlyDigits, and
 * convertHexStringToByteArray renders the output of hexStringToByteArray. No state is shared
 * between calls, and each date function makes its own SimpleDateFormat. Some failures raise
 * PRLibraryException with a type and subtype, while most checks and parsers return false, null or
 * 0.0.
 */
package framework.printec.base.extension

import android.graphics.Paint
import android.os.Build

import framework.printec.base.exception.ExceptionSubType
import framework.printec.base.exception.ExceptionType
import framework.printec.base.exception.PRLibraryException

import java.util.Base64

import java.math.BigInteger
import java.math.RoundingMode
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Returns the text width that the given Paint measures with its current text size and typeface.
 */
fun String.measureSize(paint: Paint) = paint.measureText(this)

/**
 * Strips every comma and dot, so "1.234,56" becomes "123456", which reads a formatted amount as a
 * count of minor units.
 */
fun String.removeDecimalChar(): String {
    return this.replace(",","").replace(".","")
}

/**
 * Converts a string into a BCD (Binary-Coded Decimal) byte array.
 *
 * This function takes a string of hex digits and converts it into a byte array where
 * each pair of digits in the string is represented as a single byte.
 * If the string length is odd, a leading zero will be padded to the string to ensure
 * an even number of characters.
 */
fun String.toBcdByteArray(): ByteArray {
    val byteArray = mutableListOf<Byte>()
    // An odd length gets a leading zero, so "123" becomes "0123" and gives the bytes 0x01 and
    // 0x23.
    val paddedString = if (this.length % 2 != 0) {
        "0$this"
    } else {
        this
    }

    paddedString.chunked(2).forEach { hexPair ->
        var hexPairString = ""
        hexPair.forEach { hexPairString += it }
        // toByte keeps the low eight bits, so "FF" is parsed as 255 and stored as the signed Byte
        // -1.
        val byteValue = hexPairString.toInt(16).toByte()
        byteArray.add(byteValue)
    }
    return byteArray.toByteArray()
}

/**
 * Converts a string of BCD-coded digits into a human-readable string.
 */
fun String.bcdToString(): String {
    val resultString: StringBuilder = StringBuilder()
    val paddedString = if (this.length % 2 != 0) {
        "0$this"
    } else {
        this
    }
    paddedString.chunked(2).forEach { hexPair ->
        var byteValue: String? = null
        for (i in 0 until hexPair.length) {
            // Subtracting 48 ('0') gives each digit's value, which becomes a four-bit group, and
            // the pair's two groups form one byte.
            val code = hexPair[i].code - 48
            if (byteValue == null) {
                byteValue = code.toString(2).padStart(4, '0')
            } else {
                byteValue += code.toString(2).padStart(4, '0')
            }
        }
        // For example, the pair "41" gives "0100" + "0001", which is 65 and is appended as 'A'.
        val convertedValue = byteValue!!.toInt(2)
        resultString.append(convertedValue.toChar())
    }

    return resultString.toString()
}

fun String.convertToDouble(): Double {
    // Any text that is not all digits, including an empty string, returns 0.0 and does not throw.
    if (!containsOnlyDigits()) return 0.0
    // The last two digits are read as cents, and padding to three keeps a whole part, so "5"
    // becomes "005", which is 0 + 0.05.
    val amountStr = if (length < 3) padStart(3, '0') else this
    val dollars = amountStr.take(amountStr.length - 2).toInt()
    val cents = amountStr.takeLast(2).toInt()
    // For example, "12345" gives 123 + 45 / 100.0 = 123.45.
    return dollars + (cents / 100.0)
}

fun String.convertToNumberWithDecimals(currency: Currency): String {
    val handledString = removeDecimalChar()
    if (!handledString.containsOnlyDigits() && !handledString.containsOnlyDigits())
        // Text that still has anything other than digits once the separators are removed raises a
        // HANDLED / INVALID_DATA exception.
        throw PRLibraryException.Builder("framework.printec.base")
            .setType(ExceptionType.Base.HANDLED)
            .setSubType(ExceptionSubType.Base.INVALID_DATA)
            .setMethod("String::convertToNumberWithDecimals")
            .setMessage(
                "Cannot convert to Double. String contains not only digits"
            )
            .build()

    // Padding to the fraction digit count plus one keeps at least one integer digit, so for two
    // fraction digits "5" becomes "005" and then "0.05".
    val amountStr = handledString.padStart(currency.defaultFractionDigits + 1, '0')
    // For example, "1234" with two fraction digits is split into "12.34".
    val numberWithDecimals =
        "${amountStr.take(amountStr.length - currency.defaultFractionDigits)}.${
            amountStr.takeLast(
                currency.defaultFractionDigits
            )
        }"
    // The split text is parsed as a Double and passed to toDecimal along with the currency's
    // fraction digit count.
    return numberWithDecimals.toDouble().toDecimal(true, currency.defaultFractionDigits)
}

fun String?.isNumeric(): Boolean {
    // Null maps to -1 and text that is not a valid Int returns false, so only non-negative Int
    // values pass and "-5" fails the check below.
    val intNumber = try {
        this?.toInt() ?: -1
    } catch (e: Exception) {
        return false
    }
    return intNumber >= 0
}

fun String?.isAlpha(): Boolean {
    // matches must cover the whole string and + needs at least one character, so empty text is
    // false, and only ASCII letters count.
    return this?.matches("[A-Za-z]+".toRegex()) ?: false
}

fun String?.isAlphaNumeric(): Boolean {
    // Only ASCII letters and digits are accepted across the whole string, and empty or null text
    // is false.
    return this?.matches("[A-Za-z0-9]+".toRegex()) ?: false
}

fun String?.containsOnlyDigits(): Boolean {
    // Accepts ASCII digits only, and returns false for empty or null text; the amount converters
    // above depend on this check.
    return this?.matches("[0-9]+".toRegex()) ?: false
}

fun String?.containsOnlyDigitsAndSpecials(): Boolean {
    // Null or empty text returns false, and the loop returns false at the first Char.isLetter, so
    // digits, spaces and punctuation all pass.
    if (this.isNullOrEmpty()) return false
    var containsLetters = false
    forEach {
        if (it.isLetter()) containsLetters = true
        if (containsLetters) return false
    }
    return true
}

fun String?.containsOnlySpecials(): Boolean {
    // Returns false at the first letter or digit, so "-./" is true and "-1" is false.
    if (this.isNullOrEmpty()) return false
    var containsLetters = false
    forEach {
        if (it.isLetter()) containsLetters = true
        if (it.isDigit()) containsLetters = true
        if (containsLetters) return false
    }
    return true
}

fun String?.containsOnlyAlphaAndSpecials(): Boolean {
    // Returns false at the first Char.isDigit, which also counts non-ASCII digits.
    if (this.isNullOrEmpty()) return false
    var containsDigits = false
    forEach {
        if (it.isDigit()) containsDigits = true
        if (containsDigits) return false
    }
    return true
}


/**
 * Reads one fixed-width field: the first length characters, trimmed, go to action, and the rest is
 * returned so calls can chain; for example "AB  XYZ" with length 4 passes "AB" and returns "XYZ".
 */
fun String.cropStringValue(length: Int, action: (String) -> Unit): String {
    val value = this.take(length).trim()
    action(value)
    return this.drop(length)
}

fun String.transformUnicode(mapOfTranslations: Map<Char, Char>): String {
    if (mapOfTranslations.isEmpty()) return this
    var transformedString = this

    // Each pair is applied to the result of the pairs before it, so with {a→b, b→c}, iterated in
    // that order, "a" becomes "c".
    for ((unicode, replacement) in mapOfTranslations) {
        transformedString = transformedString.replace(unicode, replacement)
    }
    return transformedString
}

fun String.cropDoubleValue(length: Int, action: (String) -> Unit): String {
    val valueToParse = this.take(length).trim()
    // A field that does not parse as a Float throws before action runs, so nothing is consumed.
    val value = valueToParse.toFloatOrNull() ?: throw Exception(
        "wrong transformation from string to int, not number value, value->" +
                valueToParse
    )
    // The field is treated as thousandths, so "12500" hands 12.5 to roundToString.
    action((value / 1000).roundToString())
    return this.drop(length)
}

fun String.hexToAscii(charset: Charset? = null): String {
    val asciiStringBuilder = StringBuilder()

    // Split the hex string into chunks of 2 characters
    for (chunk in this.chunked(2)) {
        // Without a charset each hex pair becomes the char with that code, so "41" is 'A'. With a
        // charset each byte is decoded on its own, so a character spread over several bytes is not
        // put back together.
        if (charset == null) {
            val asciiCode = chunk.toInt(16).toChar()
            asciiStringBuilder.append(asciiCode)
        } else {
            val str = byteArrayOf(chunk.toInt(16).toByte())
            asciiStringBuilder.append(String(str, charset))
        }
    }

    return asciiStringBuilder.toString()
}

fun String.asciiToHex(): String {
    val chars: CharArray = this.toCharArray()
    val hex = StringBuffer()
    for (aChar in chars) {
        // Lowercase hex, padded to at least two digits, so "A\n" gives "410a", and codes above
        // 0xFF give three or four digits.
        val min = Integer.toHexString(aChar.code)
        hex.append(
            min.padStart(2, '0')
        )
    }
    return hex.toString()
}

fun String.controlCharactersToHex(): String {
    val chars: CharArray = this.toCharArray()
    val hex = StringBuffer()

    for (i in chars.indices) {
        // Chars from space through 0x7F are kept, and all others become "<x" plus four hex digits
        // plus ">", so a tab becomes "<x0009>".
        if (chars[i] in ' '..'\u007F') {
            hex.append(chars[i])
        } else {
            val min = Integer.toHexString(
                chars[i].code
            )
            hex.append(
                "<x"
            ).append(
                min.padStart(4, '0')
            ).append(
                ">"
            )
        }
    }

    return hex.toString()
}

/**
 * Masks a card number for readability.
 *
 * This function takes a card number as a string and, when maskPan is set, replaces
 * the middle digits with maskChar, showing a specified number of digits at the
 * beginning and end. The format can be customized with various parameters.
 */
fun String.masked(
    delimiter: Char,
    maskPan: Boolean,
    maskChar: Char,
    interval: Int = 4,
    firstDigitsToShow: Int = 0,
    lastDigitsToShow: Int = 4
): String {
    if (firstDigitsToShow < 0) throw PRLibraryException.Builder("framework.printec.base")
        .setType(ExceptionType.Base.HANDLED)
        .setSubType(ExceptionSubType.Base.INVALID_DATA)
        .setMethod("Base::formatPan")
        .setMessage("The first digit count can not be smaller than 0")
        .build()

    if (lastDigitsToShow < 0) throw PRLibraryException.Builder("framework.printec.base")
        .setType(ExceptionType.Base.HANDLED)
        .setSubType(ExceptionSubType.Base.INVALID_DATA)
        .setMethod("Base::formatPan")
        .setMessage("The last digit count can not be smaller than 0")
        .build()

    // For a 16-digit number, showing the first 6 and last 4 digits is allowed, while showing the
    // first 10 and last 10 throws.
    if (firstDigitsToShow + lastDigitsToShow > this.length) throw PRLibraryException.Builder(
        "framework.printec.base"
    )
        .setType(ExceptionType.Base.HANDLED)
        .setSubType(ExceptionSubType.Base.INVALID_DATA)
        .setMethod("Base::formatPan")
        .setMessage("The sum of first and last digits can not be bigger than the length")
        .build()

    val stringBuilder = StringBuilder()
    stringBuilder.append(this.take(firstDigitsToShow))
    val maskingPart = this.drop(firstDigitsToShow)
    // The middle part is replaced one for one by maskChar, so the length is unchanged; when
    // maskPan is false it is copied as is.
    val maskedBody =
        if (maskPan) MutableList(maskingPart.dropLast(lastDigitsToShow).length) { maskChar }.joinToString(
            ""
        ) else {
            maskingPart.dropLast(lastDigitsToShow)
        }
    stringBuilder.append(maskedBody)
    val lastPart: String = maskingPart.takeLast(lastDigitsToShow)
    stringBuilder.append(lastPart)

    // Grouping counts over the whole result, so with the defaults, '*' and ' ', "4111111111111111"
    // becomes "**** **** **** 1111".
    return if (interval == 0) {
        stringBuilder.toString()
    } else {
        stringBuilder.chunked(interval).joinToString(delimiter.toString())
    }
}

fun String.hexToBinary(): String {
    // For "00FF" the expected length is 16, and padStart adds eight zeros in front of the binary
    // "11111111".
    val expectedBinaryLength = (this.length / 2) * 8

    // The whole string is parsed as one number of any length; "0A" pads to "00001010".
    val binaryStr = BigInteger(this, 16).toString(2)

    return binaryStr.padStart(expectedBinaryLength, '0')
}

fun String.convertHexStringToByteArray(): String {
    // Each byte is written as two uppercase hex digits, joined by the default ", ", so "0aff"
    // gives "0A, FF".
    return hexStringToByteArray().joinToString { "%02x".format(it).uppercase() }
}

fun String.hexStringToByteArray(): Array<Byte> {
    // One slot for each pair of hex digits, filled in order as i advances by two.
    val byteArr = Array(this.length / 2) { 0.toByte() }

    for (i in 0 until (this.length) step 2) {
        val byte = this.substring(i, i + 2).toInt(16).toByte()
        byteArr[i / 2] = byte
    }

    return byteArr
}

fun String.toBinary(): String {
    val list = this.toCharArray()
    val builder = StringBuilder()
    // Each char adds its padded binary code, so "A" gives "01000001".
    list.map {
        var binValue = it.code.toString(2)
        // The binary text is padded to eight digits; codes above 0xFF produce more than eight
        // digits.
        binValue = binValue.padStart(8, '0')
        builder.append(binValue)
    }
    return builder.toString()
}

fun String.removeTrailingChar(c: Char): String {
    // Counts the run of c at the end and drops only that run, so "1200" with '0' gives "12" and
    // "000" gives "".
    val counter = this.reversed().takeWhile {
        it == c
    }.length
    return this.dropLast(counter)
}

fun String.toDoubleWithLocale(numberOfFractional: Int = 2, locale: Locale = Locale.getDefault()): Double? {
    // Values round HALF_EVEN to numberOfFractional places, and the formatted text is parsed back
    // with the same locale's symbols.
    val df = DecimalFormat("0.000", DecimalFormatSymbols(locale))
    df.roundingMode = RoundingMode.HALF_EVEN
    df.minimumFractionDigits = numberOfFractional
    df.maximumFractionDigits = numberOfFractional
    val number = this.toDoubleOrNull() ?: return null
    // For example, "2.125" with two places formats as "2.12" under HALF_EVEN, which is then parsed
    // back as 2.12.
    return df.parse(df.format(number))?.toDouble()
}

fun String.isSigned(): Boolean {
    val number = this.toDoubleOrNull() ?: return false
    // Only negative numbers give a signum of -1.0, so "-0", NaN and text that is not a number are
    // all false.
    return Math.signum(number) == -1.0
}

fun String.isValidDate(format: String): Boolean {
    // The formatter is strict and must consume the whole string, so out-of-range dates such as
    // month 13 return false.
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    formatter.isLenient = false
    try {
        val position = ParsePosition(0)
        // The ParsePosition form of parse returns null on a mismatch and records how far it got,
        // so trailing characters after a valid date make the index fall short of length.
        return formatter.parse(this, position) != null && position.index == length
    } catch (exception: Exception) {
        return false
    }
}

fun String.changeDateFormat(currentFormat: String, format: String): String? {
    // This formatter keeps SimpleDateFormat's default lenient mode, unlike isValidDate, so
    // out-of-range fields roll over and are not rejected; a parse failure returns null.
    val formatter = SimpleDateFormat(currentFormat, Locale.getDefault())
    try {
        val parsedDate = formatter.parse(this)
        if (parsedDate != null) {
            val newFormatter = SimpleDateFormat(format, Locale.getDefault())
            return newFormatter.format(parsedDate)
        }
    } catch (exception: Exception) {
        return null
    }
    return null
}

fun String.getDate(format: String): Date? {
    try {
        // Creating the formatter inside the try means an invalid pattern also ends in the PARSING
        // exception.
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.parse(this)
    } catch (exception: Exception) {
        throw PRLibraryException.Builder("framework.printec.base")
            .setMessage("An error occurred while parsing the date: $this")
            .setMethod("String::getDate")
            .setType(ExceptionType.Base.ILLEGAL_ARGUMENT)
            .setSubType(ExceptionSubType.Base.PARSING)
            .build()
    }
}

fun String.hexToInt(): Int {
    // Parses the whole string as one hex number, so "ff" gives 255 and a leading '-' is accepted.
    return this.toInt(16)
}

fun String.transformHexToByte(): Byte {
    // Keeps the low eight bits, so both "ff" and "1ff" give -1.
    return this.toInt(16).toByte()
}

fun String.SHA1(): String {
    val digest = MessageDigest.getInstance("SHA-1")
    // ISO_8859_1 turns each char into one byte, and the 20-byte digest is formatted by toBcdString
    // with the default locale.
    digest.update(this.toByteArray(Charsets.ISO_8859_1))
    val codec = digest.digest()

    return codec.toBcdString(Locale.getDefault())
}

fun String.xorOperation(operand: String): String {
    // Each receiver byte is XORed with the operand byte at the same index, so the result has the
    // receiver's length; for example "0F" with "FF" gives 0xF0.
    val xorArray = this.toBcdByteArray().mapIndexed { index, byte -> (operand.toBcdByteArray()[index].toInt() xor byte.toInt()).toByte() }.toByteArray()

    return xorArray.toBcdString(Locale.getDefault())
}

fun String.passQuery(queryParams: Map<String, String>): String {
    val queryString = queryParams.map { entry -> "${entry.key}=${entry.value}" }.joinToString("&")
    // Uses "&" when the URL already has "?", and "?" otherwise; keys and values are inserted as
    // given, so {x=1} on "a/b" gives "a/b?x=1".
    return this + (if (this.contains("?")) "&" else "?") + queryString
}

fun String.toUnsignedChar(): String {
    // code.toByte keeps the low eight bits of each char, and the pass through UByte leaves the
    // byte unchanged.
    return this.map { it.code.toByte().toUByte() }
        .map { it.toByte() }
        .toByteArray()
        .toBcdString(Locale.getDefault())
}

fun String.formatBCDtoString(): String {
    val output = StringBuilder()
    for (c in this) {
        // The high and low nibbles of each code are each added to '0', so 'A' (0x41) gives "41",
        // and nibbles 10–15 give ':' through '?'.
        output.append(((c.code / 16) + 48).toChar())
        output.append(((c.code % 16) + 48).toChar())
    }
    return output.toString()
}

@OptIn(kotlin.io.encoding.ExperimentalEncodingApi::class)
fun String.decodeBase64(): String {
    // On API 26 and above java.util.Base64 decodes the text, and below that Kotlin's
    // Base64.Default does; both use the standard alphabet, and the decoded bytes are read as
    // UTF-8.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String(Base64.getDecoder().decode(this), Charsets.UTF_8)
    } else {
        String(kotlin.io.encoding.Base64.Default.decode(this), Charsets.UTF_8)
    }
}
