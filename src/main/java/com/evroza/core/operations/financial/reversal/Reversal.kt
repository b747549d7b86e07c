package com.evroza.core.operations.financial.reversal

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Represents the reversal operation, which cancels a previously processed transaction identified by its invoice number.
 *
 * @property invoice The invoice number associated with the transaction to be reversed.
 */
class Reversal private constructor(
    val invoice: Long = 0L,
) : Operation<ReversalResult>() {

    /**
     * Builder class for constructing [Reversal] instances.
     */
    class Builder() {
        private var invoice: Long = 0L

        /**
         * Sets the invoice number associated with the transaction to be reversed.
         *
         * @param invoice The invoice number associated with the transaction.
         * @return The builder instance for method chaining.
         */
        fun setInvoice(invoice: Long) = apply { this.invoice = invoice }

        /**
         * Builds the [Reversal] instance.
         *
         * @throws IllegalArgumentException If the invoice number is zero.
         * @return The constructed [Reversal] instance.
         */
        fun build(): Reversal {
            // Zero is the default, so this catches a builder on which setInvoice was never called;
            // negative numbers still pass.
            require(invoice != 0L) { "Invoice number cannot be zero" }

            return Reversal(invoice)
        }
    }

    companion object {
        /**
         * Creates a new instance of the [Builder] class.
         *
         * @return The builder instance for constructing [Reversal] instances.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    override fun createResult() = ReversalResult()

    override fun toContext(): TransactionContext {
        return TransactionContext().apply {
            // A reversal is encoded as a VOID transaction type; no amount is sent, so the invoice
            // alone identifies the target.
            setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.VOID.encode())
            // The invoice is sent as its decimal string, for example 1234L becomes "1234".
            setValue(Element.INVOICE_NUMBER, invoice.toString())
        }
    }
}
