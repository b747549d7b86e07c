// Stand-in for the Printec xPOS framework's number and byte extensions (the framework is not served).
package framework.printec.base.extension

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/** The value with [fractionDigits] decimals ('.' separator); [fixedDigits] keeps trailing zeros. */
fun Double.toDecimal(fixedDigits: Boolean, fractionDigits: Int): String {
    val rounded = BigDecimal.valueOf(this).setScale(fractionDigits, RoundingMode.HALF_UP)
    return (if (fixedDigits) rounded else rounded.stripTrailingZeros()).toPlainString()
}

/** The value rounded to two decimals, without trailing zeros: 12.50 gives "12.5". */
fun Float.roundToString(): String = toDouble().toDecimal(false, 2)

/** Two hex digits a byte. */
fun ByteArray.toBcdString(locale: Locale): String =
    joinToString("") { String.format(locale, "%02X", it.toInt() and 0xFF) }
