/*
 * Builds a preauthorization request from an amount. The builder's build method validates the
 * amount before the private constructor runs, so every Preauth instance has already passed those
 * checks. Each toContext call fills a fresh context with the PREAUTHORIZATION type and the
 * amount's value.
 */
package com.evroza.core.operations.financial.preauth

import com.evroza.core.operation.Operation
import com.evroza.core.tools.Amount
import com.evroza.core.tools.Currency
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

class Preauth private constructor(val amount: Amount) : Operation<PreauthResult>() {

    override fun createResult() = PreauthResult()

    override fun toContext() = TransactionContext().apply {
        setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.PREAUTHORIZATION.encode())
        // Only the value is written, as its string form, so a value of 1500 becomes "1500". The
        // currency is checked in build but is not placed in the context.
        setValue(Element.AMOUNT_AUTHORISED, amount.value.toString())
    }

    class Builder {

        /**
         * This starts at Amount(0), so build can run without setAmount, and the checks in build
         * still apply to this default.
         */
        private var amount = Amount(0)

        fun setAmount(amount: Amount) = apply {
            this.amount = amount
        }

        fun build(): Preauth {
            if (amount.value < 0) {
                throw IllegalArgumentException("Preauth amount needs to be larger than zero.")
            }

            if (amount.currency == Currency.UNKNOWN) {
                throw IllegalArgumentException("Preauth currency needs to be known.")
            }

            return Preauth(amount)
        }
    }

    companion object {

        @JvmStatic
        fun builder() = Builder()
    }
}
