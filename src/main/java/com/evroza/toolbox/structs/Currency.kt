package com.evroza.toolbox.structs

/**
 * Represents a currency with ISO currency codes and decimal precision.
 * This enum provides standardized currency information including ISO 4217 numeric codes,
 * three-letter currency codes, and the number of decimal places used for that currency.
 *
 * @property number ISO 4217 numeric currency code
 * @property code ISO 4217 three-letter alphabetic currency code
 * @property decimals Number of decimal places used by this currency
 */
enum class Currency(val number: Int, val code: String, val decimals: Int) {
    /** Albanian Lek */
    ALL(8, "LEK", 2),
    /** Armenian Dram */
    AMD(51, "AMD", 2),
    /** Australian Dollar */
    AUD(36, "AUD", 2),
    /** Bosnia and Herzegovina Convertible Mark */
    BAM(977, "BAM", 2),
    /** Canadian Dollar */
    CAD(124, "CAD", 2),
    /** Swiss Franc */
    CHF(756, "CHF", 2),
    /** Czech Koruna */
    CZK(203, "CZK", 2),
    /** Euro */
    EUR(978, "EUR", 2),
    /** Pound Sterling */
    GBP(826, "GBP", 2),
    /** Hungarian Forint */
    HUF(348, "HUF", 2),
    /** Norwegian Krone */
    NOK(578, "NOK", 2),
    /** Polish Zloty */
    PLN(985, "PLN", 2),
    /** Russian Ruble */
    RUB(643, "RUB", 2),
    /** Swedish Krona/Krone */
    SEK(752, "SEK", 2),
    /** Ukrainian Hryvnia */
    UAH(980, "UAH", 2),
    /** US Dollar */
    USD(840, "USD", 2),

    /**
     * UNKNOWN has number -1, so it is never a real match. It only comes back from fromNumber as
     * the fallback.
     */
    BOD(191, "BOD", 2),
    /**
     * An empty code means line() on UNKNOWN yields the underscores followed by a trailing space.
     */
    UNKNOWN(-1, "", 2);

    /**
     * Generates a line representation of the currency.
     *
     * @param dashSize Number of underscore characters to use for the line (default: 8)
     * @return String consisting of underscores followed by the currency code
     */
    fun line(dashSize: Int = 8): String = "_".repeat(dashSize) + " " + code

    /**
     * Both lookups return the first entry declared with the number. No two entries share a number,
     * so at most one entry matches.
     */
    companion object {
        /**
         * Finds a Currency enum by its ISO 4217 numeric code.
         *
         * @param number ISO 4217 numeric currency code to search for
         * @return Matching Currency enum or [UNKNOWN] if no match found
         */
        fun fromNumber(number: Int) = entries.firstOrNull { it.number == number } ?: UNKNOWN

        /**
         * Finds a Currency enum by its ISO 4217 numeric code with a default value.
         *
         * @param isoNumericCode ISO 4217 numeric currency code to search for
         * @param default Default Currency to return if no match found
         * @return Matching Currency enum or the provided default
         */
        fun firstOrDefault(isoNumericCode: Int?, default: Currency) : Currency {
            // A null isoNumericCode never equals any entry's number, so it always returns default.
            return entries.firstOrNull { it.number == isoNumericCode } ?: default
        }
    }
}
