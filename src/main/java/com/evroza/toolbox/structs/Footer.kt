package com.evroza.toolbox.structs

/**
 * Represents the footer section of a receipt with three lines of text.
 * Typically used to display additional information at the bottom of a receipt.
 *
 * @property line1 First line of the footer
 * @property line2 Second line of the footer
 * @property line3 Third line of the footer
 */
class Footer(
    val line1: String = "",
    val line2: String = "",
    val line3: String = "") {
    /**
     * The example leaves line3 as the empty default, so receipts using it show only two footer
     * lines of text.
     */
    companion object {
        /**
         * Creates an example [Footer] instance.
         *
         * @return [Footer] with predefined example values
         */
        fun example(): Footer {
            // The empty third argument matches the constructor default, so the result equals
            // Footer("Example Group", "DemoPay v0.1").
            return Footer("Example Group","DemoPay v0.1","")
        }
    }
}
