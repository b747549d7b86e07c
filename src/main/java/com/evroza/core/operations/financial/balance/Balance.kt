package com.evroza.core.operations.financial.balance

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Use this operation class to inquire the bank card account's current balance.
 *
 * ## Usage example
 * ```
 * Balance.builder()
 *      .build()
 * ```
 *
 * ## Returns
 *
 *  [BalanceResult]
 */
class Balance private constructor() :
    Operation<BalanceResult>() {

    override fun createResult(): BalanceResult =
        BalanceResult()

    /**
     * Builds a fresh context on every call, carrying only the transaction type, because a balance
     * inquiry takes no amount.
     */
    override fun toContext(): TransactionContext =
        TransactionContext().apply {
            // The type is stored in its encoded form, so the context value depends on how
            // BALANCE_INQUIRY encodes.
            setValue(
                Element.APPLICATION_TRANSACTION_TYPE,
                TransactionType.BALANCE_INQUIRY.encode()
            )
        }

    class Builder {

        /**
         * Takes no input, so building never throws.
         */
        fun build(): Balance =
            Balance()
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
