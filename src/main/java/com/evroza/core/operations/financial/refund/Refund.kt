package com.evroza.core.operations.financial.refund

import com.evroza.core.operation.Operation
import com.evroza.core.tools.Amount
import com.evroza.core.tools.Currency
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Represents the Refund initiation operation, which initiates refund of specified amount.
 *
 * @property amount The amount of money to be refunded.
 */
class Refund private constructor(
    val amount: Amount = Amount(0)
) : Operation<RefundResult>() {

    /**
     * Builder class for constructing [Refund] instances.
     */
    class Builder() {
        /**
         * Starts at zero with no currency set by the caller; build() rejects it if the default
         * currency is unknown.
         */
        private var amount: Amount = Amount(0)

        /**
         * Sets the amount to be refunded.
         *
         * @param amount The amount of money to be refunded.
         * @return The builder instance for method chaining.
         */
        fun setAmount(amount: Amount) = apply { this.amount = amount }

        /**
         * Builds the [Refund] instance.
         *
         * @throws IllegalArgumentException If the refund amount is less than zero or if the refund currency is unknown.
         * @return The constructed [Refund] instance.
         */
        fun build(): Refund {
            // Zero passes this check, so a refund of amount 0 is accepted; only negative values
            // are rejected here.
            require(amount.value >= 0) { "Refund amount needs to be larger than zero." }
            // Checked at build time so an unknown currency fails early instead of reaching the
            // transaction context.
            require(amount.currency != Currency.UNKNOWN) { "Refund currency needs to be known." }

            return Refund(amount)
        }
    }

    companion object {
        /**
         * Creates a new instance of the [Builder] class.
         *
         * @return The builder instance for constructing [Refund] instances.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    override fun createResult() = RefundResult()

    override fun toContext() =
        TransactionContext().apply {
            setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.REFUND.encode())
            // Only the numeric value is written into the context; the currency is checked in
            // build() but is not sent here.
            setValue(Element.AMOUNT_AUTHORISED, amount.value.toString())
        }
}
