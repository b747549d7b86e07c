package com.evroza.toolbox.structs

/**
 * Represents the header section of a receipt with five lines of text.
 * Typically used to display merchant information at the top of a receipt.
 *
 * @property line1 First line of the header
 * @property line2 Second line of the header
 * @property line3 Third line of the header
 * @property line4 Fourth line of the header
 * @property line5 Fifth line of the header
 */
class Header(
    val line1: String = "",
    val line2: String = "",
    val line3: String = "",
    val line4: String = "",
    val line5: String = "") {
    /**
     * The example fills all five header lines, so a receipt built from it shows every header slot.
     */
    companion object {
        /**
         * Creates an example [Header] instance.
         *
         * @return [Header] with predefined example values
         */
        fun example(): Header {
            // Argument order maps directly to line1 through line5, so "Demo 4" becomes line1 and
            // "Merchant Name" becomes line2.
            return Header("Demo 4","Merchant Name", "Merchant Address","Line4","Line5")
        }
    }
}
