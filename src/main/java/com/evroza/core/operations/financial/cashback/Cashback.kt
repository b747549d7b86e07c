package com.evroza.core.operations.financial.cashback

import com.evroza.core.operation.Operation
import com.evroza.core.tools.Amount
import com.evroza.core.tools.Currency
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Use the operation when the bank card holder makes a purchase and requests cash back from the mere purchase amount.
 * If he request cash, but no purchase is made from the POS device, use [CashAdvance] operation.
 *
 * ## Usage example
 *
 * ```
 * Cashback
 *      .builder()
 *      .setAmount(Amount(10000L))
 *      .build()
 * ```
 *
 * ## Returns
 *
 * [CashbackResult]
 */
class Cashback private constructor(
    val amount: Amount = Amount(0L),
    val cash: Amount = Amount(0L)
) : Operation<CashbackResult>() {

    override fun createResult(): CashbackResult =
        CashbackResult()

    override fun toContext(): TransactionContext =
        TransactionContext().apply {
            // Only the transaction type is set in the context; the amount and cash fields do not
            // appear in it.
            setValue(
                Element.APPLICATION_TRANSACTION_TYPE,
                TransactionType.PURCHASE_WITH_CASHBACK.encode()
            )
        }

    class Builder {

        /**
         * The purchase amount and the cash amount are kept apart and checked one by one in
         * build().
         */
        private var amount = Amount(0L)
        private var cash = Amount(0L)

        /**
         * Sets purchase [Amount].
         * Must not be negative; zero is the default.
         * The currency must equal ones in the [cash] amount.
         */
        fun setAmount(amount: Amount) =
            apply {
                this.amount = amount
            }

        /**
         * Sets cash [Amount].
         * Must be greater than or equal to zero, which is also the default.
         * The currency must equal ones in the [amount] amount.
         */
        fun setCash(cash: Amount): Builder =
            apply {
                this.cash = cash
            }

        /**
         * Each rule throws on the first failure, in this order: purchase sign, cash sign, unknown
         * currency, mismatched currencies.
         */
        @Throws(IllegalArgumentException::class)
        fun build(): Cashback {
            // Zero is accepted for both amounts; only negative values fail.
            if (amount.value < 0) {
                throw IllegalArgumentException("Cashback main amount needs to be larger than zero.")
            }
            if (cash.value < 0) {
                throw IllegalArgumentException("Cashback cash amount needs to be larger than zero.")
            }
            // Both amounts must name a known currency. Because both defaults use Currency.UNKNOWN,
            // setAmount and setCash must each be called, even when the cash part is zero.
            if (amount.currency == Currency.UNKNOWN || cash.currency == Currency.UNKNOWN) {
                throw IllegalArgumentException("Currency needs to be known.")
            }
            // Runs after the unknown-currency check, so a mismatch here is always between two
            // known currencies.
            if (amount.currency != cash.currency) {
                throw IllegalArgumentException("Cashback main and cash amount currencies need to match")
            }
            return Cashback(
                amount,
                cash
            )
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
