package com.evroza.core.operations.financial.collection

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Use the operation to collect points
 * to the customers account.
 *
 * ## Usage example
 *
 * ```
 * Collection
 *      .builder()
 *      .build()
 * ```
 *
 * ## Returns
 *
 * [CollectionResult]
 */
class Collection private constructor() :
    Operation<CollectionResult>() {

    override fun createResult(): CollectionResult =
        CollectionResult()

    /**
     * Builds a new context on each call with only the transaction type set; no amount or points
     * value goes into it.
     */
    override fun toContext(): TransactionContext =
        TransactionContext().apply {
            // The context holds the encoded form of POINTS_COLLECTION rather than the enum itself.
            setValue(
                Element.APPLICATION_TRANSACTION_TYPE,
                TransactionType.POINTS_COLLECTION.encode()
            )
        }

    class Builder {

        /**
         * Has no settings to check, so building always succeeds.
         */
        fun build(): Collection =
            Collection()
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
