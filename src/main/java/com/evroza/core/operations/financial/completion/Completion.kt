package com.evroza.core.operations.financial.completion

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Use the operation to run a completion transaction.
 *
 * ## Usage example
 *
 * ```
 * Completion
 *      .builder()
 *      .build()
 * ```
 *
 * ## Returns
 *
 * [CompletionResult]
 */
class Completion private constructor() :
    Operation<CompletionResult>() {

    override fun createResult(): CompletionResult =
        CompletionResult()

    /**
     * Builds a new context on each call with only the transaction type set; no amount or earlier
     * transaction reference goes into it.
     */
    override fun toContext(): TransactionContext =
        TransactionContext().apply {
            // The context holds the encoded form of COMPLETION rather than the enum itself.
            setValue(
                Element.APPLICATION_TRANSACTION_TYPE,
                TransactionType.COMPLETION.encode()
            )
        }

    class Builder {

        /**
         * Has no settings to check, so building always succeeds.
         */
        fun build(): Completion =
            Completion()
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
