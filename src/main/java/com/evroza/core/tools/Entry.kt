/*
 * Turns a hexadecimal entry-mode code string into how the card was read, and any unlisted value
 * becomes Unknown.
 */
package com.evroza.core.tools

enum class Entry {
    Manual, Swipe, Chip, Contactless, Unknown;

    companion object {
        internal fun fromCode(code: String): Entry {
            // toInt(16) throws NumberFormatException on text that is not hex; for example, "91"
            // gives Contactless.
            return when (code.toInt(16)) {
                0x01 -> Manual
                0x02 -> Swipe
                0x05 -> Chip
                0x07 -> Contactless
                0x80 -> Swipe
                0x90 -> Swipe
                0x91 -> Contactless
                else -> Unknown
            }
        }
    }
}
