package com.evroza.core.tools

/**
 * Each entry pairs a numeric code with a three-letter code; decimals defaults to 2 for every entry
 * shown.
 */
@OptIn(ExperimentalStdlibApi::class)
enum class Currency(val code: Int, val letters: String, val decimals: Int = 2) {
    ALL(8, "LEK"), // Lek
    AMD(51, "AMD"), // Armenian Dram
    AUD(36, "AUD"), // Australian Dollar
    BAM(977, "BAM"), // Convertible Mark
    CAD(124, "CAD"), // Canadian Dollar
    CHF(756, "CHF"), // Swiss Franc
    CZK(203, "CZK"), // Czech Koruna
    EUR(978, "EUR"), // Euro
    GBP(826, "GBP"), // Pound Sterling
    HUF(348, "HUF"), // Forint
    NOK(578, "NOK"), // Norwegian Krone
    PLN(985, "PLN"), // Zloty
    RON(946, "RON"), // NewLeau
    RSD(941, "RSD"), // Serbian Dinar
    RUB(643, "RUB"), // Russian Rouble
    SEK(752, "SEK"), // Swedish Krona
    UAH(980, "UAH"), // Hryvnia
    USD(840, "USD"), // US Dollar
    BOD(68, "BOD"), // Boliviano
    /**
     * Fallback for unmatched codes; its -1 code matches none of the real entries.
     */
    UNKNOWN(-1, "???");

    fun amount(value: Long): Amount {
        return Amount(value, this);
    }

    companion object {
        /**
         * Linear search over entries; any code that is not listed, including -1, yields UNKNOWN.
         */
        fun fromCode(code: Int): Currency {
            return entries.firstOrNull { it.code == code } ?: UNKNOWN
        }
    }
}
