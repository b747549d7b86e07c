/*
 * Counts the digits after the decimal point in a BigDecimal.
 */
package co.braveno.epos.models.request

import java.math.BigDecimal
import kotlin.ranges.coerceAtLeast

fun BigDecimal.getNumberOfDecimalPlaces(): Int {
    // Trailing zeros are dropped first, so 1.500 gives 1, and 100 (scale -2 after stripping) is
    // clamped to 0.
    return stripTrailingZeros().scale().coerceAtLeast(0)
}
