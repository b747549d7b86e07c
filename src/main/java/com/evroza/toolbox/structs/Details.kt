package com.evroza.toolbox.structs

import com.evroza.toolbox.enums.pos.Status

/**
 * A class that represents detailed information about the terminal.
 *
 * This class contains details about the terminal's identifier (TID), status,
 * model, serial number, OS version, next initialization, and the app version.
 *
 * @property tid The terminal ID.
 * @property status The current status of the terminal.
 * @property model The model of the terminal.
 * @property serial The serial number of the terminal.
 * @property osVersion The operating system version of the terminal.
 * @property nextInit The next initialization setup of the terminal.
 * @property version The version of the terminal's app.
 */
data class Details(
    val tid: String,
    val status: Status,
    val model: String,
    val serial: String,
    val osVersion: String,
    val nextInit: String,
    val version: String
) {
    /**
     * Companion object for generating example details.
     */
    companion object {
        /**
         * Generates an example instance of [Details] with predefined values.
         *
         * @return A [Details] instance with example values.
         */
        fun example() = Details(
            "TID12345",
            Status.Operating,
            "Device Model",
            "12345",
            "OS 10.0",
            "15.1.2057.",
            "0.1 beta"
        )
    }
}
