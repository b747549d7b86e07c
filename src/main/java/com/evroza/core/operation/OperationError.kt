/*
 * Lists error outcomes keyed by integer status codes, with a lookup that turns a code into its
 * entry.
 */
package com.evroza.core.operation

enum class OperationError(private val code: Int) {
    Unknown(0),
    Busy(1),
    Aborted(2),
    UnableToProcess(3),
    TransactionNotSupported(4),
    TransactionNotAllowed(5),
    TransactionNotAcceptable(6),
    ConditionsNotSatisfied(7),
    InvalidReference(8);

    companion object {
        private val byCode = entries.associateBy { it.code }

        /**
         * Codes with no entry, such as 9 or -1, fall back to Unknown.
         */
        internal fun fromCode(code: Int): OperationError =
            byCode[code] ?: Unknown
    }
}
