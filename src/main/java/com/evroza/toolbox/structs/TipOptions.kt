/*
 * Serializable set of three tip choices, each held as a string.
 */
package com.evroza.toolbox.structs

import kotlinx.serialization.Serializable

@Serializable
data class TipOptions(
    val option1: String,
    val option2: String,
    val option3: String,
) {
    companion object {
        /**
         * The defaults are 5, 10 and 15, stored as text rather than numbers.
         */
        fun createDefault(): TipOptions {
            return TipOptions(option1 = "5", option2 = "10", option3 = "15")
        }
    }
}
