package com.evroza.core.operations.informative.totals

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 *  Represents the Read totals operation, which returns the total amount of successfully completed POS transactions.
 */
class ReadTotals private constructor() : Operation<ReadTotalsResult>() {
    /**
     * Builder class for constructing [ReadTotals] instances.
     */
    class Builder() {
        /**
         * Builds the [ReadTotals] instance.
         * @return The constructed [ReadTotals] instance.
         */
        fun build() = ReadTotals()
    }

    companion object {
        /**
         * Creates a new instance of the [Builder] class.
         * @return The builder instance for constructing [ReadTotals] instances.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    /**
     * Returns a plain operation result, not a financial one.
     */
    override fun createResult() = ReadTotalsResult()

    override fun toContext(): TransactionContext {
        return TransactionContext().apply {
            // Only the type is sent; the totals come back in the response context.
            setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.READ_TOTALS.encode())
        }
    }
}
