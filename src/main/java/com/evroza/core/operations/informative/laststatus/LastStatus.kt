package com.evroza.core.operations.informative.laststatus

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Represents operation last transaction status
 */
class LastStatus private constructor() : Operation<LastStatusResult>() {
    /**
     * Builder class for constructing [LastStatus] instances.
     */
    class Builder() {
        /**
         * Builds the [LastStatus] instance.
         * @return The constructed [LastStatus] instance.
         */
        fun build() = LastStatus()
    }

    companion object {
        /**
         * Creates a new instance of the [Builder] class.
         * @return The builder instance for constructing [LastStatus] instances.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    /**
     * Each call gives a fresh result object, so results are never shared between runs.
     */
    override fun createResult() = LastStatusResult()

    override fun toContext(): TransactionContext {
        return TransactionContext().apply {
            // Only the transaction type is sent; this operation carries no other input.
            setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.LAST_TRANSACTION_STATUS.encode())
        }
    }
}
