package com.evroza.core.operations.financial.close

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Use this operation to handle the financial period close.
 *
 * ## Usage example
 *
 * ```
 * Close
 *      .builder()
 *      .build()
 * ```
 *
 * ## Returns
 *
 * [CloseResult]
 */
class Close private constructor() :
    Operation<CloseResult>() {

    override fun createResult(): CloseResult =
        CloseResult()

    /**
     * Builds a new context on each call with only the transaction type set, since closing a
     * financial period takes no amount.
     */
    override fun toContext(): TransactionContext =
        TransactionContext().apply {
            // The context holds the encoded form of CLOSE_FINANCIAL_PERIOD rather than the enum
            // itself.
            setValue(
                Element.APPLICATION_TRANSACTION_TYPE,
                TransactionType.CLOSE_FINANCIAL_PERIOD.encode()
            )
        }

    class Builder {

        /**
         * Has no settings to check, so building always succeeds.
         */
        fun build(): Close =
            Close()
    }

    companion object {

        /**
         * Returns an [Operation] context builder.
         */
        @JvmStatic
        fun builder(): Builder =
            Builder()
    }
}
