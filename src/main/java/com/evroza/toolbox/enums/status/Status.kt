/*
 * Models a success, failure or empty status whose validity in milliseconds counts from the time it
 * was built. A negative validity means the status never expires by time, and -2 also marks it as
 * dismissible by hand.
 */
package com.evroza.toolbox.enums.status

sealed class Status(private val validity: Long = DEFAULT_EXPIRATION, private val createdAt: Long = System.currentTimeMillis()) {
    // status have a default expiration of 5s
    companion object {
        const val MANUALLY_DISMISSIBLE = -2L
        const val DOES_NOT_EXPIRE = -1L
        const val IMMEDIATE_EXPIRATION = 0L
        const val DEFAULT_EXPIRATION = 5000L
    }

    data class Success(val success: StatusSuccess) : Status(success.expiration)
    data class Failure(val failure: StatusFailure) : Status(failure.expiration)
    data object None : Status(DOES_NOT_EXPIRE)

    /**
     * For example, validity 5000 with createdAt 1000 counts as expired only after the clock passes
     * 6000, and validity 0 expires one millisecond after creation.
     */
    fun hasExpired(): Boolean {
        return doesExpire() && System.currentTimeMillis() - createdAt > validity
    }

    fun doesExpire(): Boolean {
        return validity >= 0
    }

    fun isManuallyDismissible(): Boolean {
        return validity == MANUALLY_DISMISSIBLE
    }
}
