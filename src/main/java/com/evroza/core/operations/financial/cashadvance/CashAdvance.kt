package com.evroza.core.operations.financial.cashadvance

import com.evroza.core.operation.Operation
import com.evroza.core.tools.Amount
import com.evroza.core.tools.Currency
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * When running this operation, the cashier may hand over the money requested by the bank card holder.
 *
 * ## Usage example
 *
 * ```
 * CashAdvance
 *      .builder()
 *      .setAmount(Amount(100L))
 *      .build()
 * ```
 *
 * ## Returns
 *
 * [CashAdvanceResult]
 */
class CashAdvance private constructor(
    val amount: Amount = Amount(0L)
) : Operation<CashAdvanceResult>() {

    override fun createResult(): CashAdvanceResult =
        CashAdvanceResult()

    override fun toContext(): TransactionContext =
        TransactionContext().apply {
            setValue(
                Element.APPLICATION_TRANSACTION_TYPE,
                TransactionType.CASH_ADVANCE.encode()
            )
            // The amount is sent as the plain digits of its value, so Amount(100L) becomes "100".
            // The currency is not written here.
            setValue(
                Element.AMOUNT_AUTHORISED,
                amount
                    .value
                    .toString()
            )
        }

    class Builder {

        /**
         * Starts at zero in Currency.UNKNOWN terms, so build() fails unless setAmount supplies a
         * known currency.
         */
        private var amount = Amount(0L)

        /**
         * Sets cash advance [Amount].
         * Must not be negative; zero is the default.
         */
        fun setAmount(amount: Amount): Builder =
            apply {
                this.amount = amount
            }

        /**
         * Checks the sign first and the currency second, so a negative amount in an unknown
         * currency reports the sign error.
         */
        @Throws(IllegalArgumentException::class)
        fun build(): CashAdvance {
            // Zero passes this check; only negative values are rejected.
            if (amount.value < 0) {
                throw IllegalArgumentException("Cash advance amount needs to be larger than zero.")
            }
            // An amount with an unknown currency is never accepted, even at zero.
            if (amount.currency == Currency.UNKNOWN) {
                throw IllegalArgumentException("Currency needs to be known.")
            }
            return CashAdvance(amount)
        }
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
