/*
 * Holds a whole-number amount with its currency, defaulting to zero euros.
 */
package com.evroza.core.tools

class Amount(val value: Long = 0, val currency: Currency = Currency.EUR) {
}
