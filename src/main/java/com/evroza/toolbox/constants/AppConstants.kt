/*
 * Holds app-wide values: the name and version are set at runtime, and the password length and tip
 * defaults are fixed.
 */
package com.evroza.toolbox.constants

object AppConstants {
    lateinit var VERSION_NAME: String
    lateinit var APPLICATION_NAME: String
    // AUTHENTICATION
    const val MIN_PASSWORD_LEN = 6

    // DEFAULT TIPS
    const val TIP_OPTION_1_DEFAULT = "5"
    const val TIP_OPTION_2_DEFAULT = "10"
    const val TIP_OPTION_3_DEFAULT = "15"

    /**
     * Call this before VERSION_NAME or APPLICATION_NAME is read, because lateinit throws until
     * both are set.
     */
    fun initialize(applicationName: String, versionName: String) {
        APPLICATION_NAME = applicationName
        VERSION_NAME = versionName
    }
}
