/*
 * Builds a purchase request from a main amount and an optional tip, with all validation done in
 * the builder's build method. The operation keeps both amounts as properties, but toContext writes
 * only the PURCHASE type and the main amount's value as a string. For example, a value of 1500
 * becomes "1500".
 */
package com.evroza.core.operations.financial.purchase

import com.evroza.core.operation.Operation
import com.evroza.core.tools.Amount
import com.evroza.core.tools.Currency
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

class Purchase private constructor(
    val amount: Amount,
    val tip: Amount?,
) : Operation<PurchaseResult>() {

    override fun createResult() = PurchaseResult()

    override fun toContext() = TransactionContext().also { context ->
            context.setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.PURCHASE.encode())
            context.setValue(Element.AMOUNT_AUTHORISED, amount.value.toString())
        }

    class Builder {

        private var amount = Amount(0)
        /**
         * Null means no tip was set, and in that case build skips the tip checks.
         */
        private var tip: Amount? = null

        fun setAmount(amount: Amount) = apply {
            this.amount = amount
        }

        fun setTip(tip: Amount) = apply {
            this.tip = tip
        }

        fun build(): Purchase {
            if (amount.value < 0) {
                throw IllegalArgumentException("Purchase amount needs to be larger than zero.")
            }

            if (amount.currency == Currency.UNKNOWN) {
                throw IllegalArgumentException("Currency needs to be known.")
            }

            // The checks run in order. The main currency is already known here, so a tip with an
            // UNKNOWN currency fails with the first message, even though it would also fail the
            // match check.
            tip?.let {
                if (it.currency == Currency.UNKNOWN) {
                    throw IllegalArgumentException("Tip currency needs to be known.")
                }

                if (it.currency != amount.currency) {
                    throw IllegalArgumentException("Tip currency needs to match the main amount currency.")
                }
            }

            return Purchase(amount, tip)
        }
    }

    companion object {

        @JvmStatic
        fun builder() = Builder()
    }
}
