/*
 * Holds the card-payment fields shared by financial operation results, read from a completed
 * transaction context. The base populate calls setCustomData here. That method fills each field
 * from its Element and then hands off to setSpecificData, so subclasses can add their own fields.
 * dump extends the base list with these fields for display.
 */
package com.evroza.core.operation.result

import com.evroza.core.tools.Amount
import com.evroza.core.tools.Currency
import com.evroza.core.tools.Entry
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

abstract class FinancialOperationResult<T : OperationResult<T>> : OperationResult<T>() {
    var maskedPan: String? = null
        protected set
    var appLabel: String? = null
        protected set
    var appID: String? = null
        protected set
    var cryptogram: String? = null
        protected set
    var invoice: String? = null
        protected set
    var batch: String? = null
        protected set
    var shift: String? = null
        protected set
    var brand: String? = null
        protected set
    var hostMessage: String? = null
        protected set

    var exponent: Int? = null
        protected set
    var amount: Amount? = null
        protected set

    var authCode: String? = null
        protected set

    var entry: Entry? = null
        protected set

    override fun setCustomData(context: TransactionContext, referenced: TransactionContext?) {
        maskedPan = context.getValue(Element.MASKED_PAN)
        appLabel = context.getValue(Element.APPLICATION_LABEL)
        appID = context.getValue(Element.APPLICATION_IDENTIFIER_TERMINAL)
        cryptogram = context.getValue(Element.ISSUER_TRANSACTION_CERTIFICATE)

        invoice = context.getValue(Element.INVOICE_NUMBER)
        batch = context.getValue(Element.BATCH_NUMBER)
        brand = context.getValue(Element.CARD_BRAND_NAME)
        shift = context.getValue(Element.SHIFT_NUMBER)
        hostMessage = context.getValue(Element.HOST_RESPONSE_TEXT)

        // toInt throws NumberFormatException if the value is not a decimal integer, and that
        // exception propagates out of populate.
        exponent = context.getValue(Element.TRANSACTION_CURRENCY_EXPONENT)?.toInt()

        authCode = context.getValue(Element.AUTHORISATION_CODE)

        val currencyCode = context.getValue(Element.TRANSACTION_CURRENCY_CODE)?.toInt()
        // Without a currency code the currency defaults to EUR; otherwise Currency.fromCode
        // decides.
        val currency = if (currencyCode != null) Currency.fromCode(currencyCode) else Currency.EUR

        val amount = context.getValue(Element.AMOUNT_AUTHORISED)?.toLong()

        // If the authorised amount is missing, amount is not assigned and the resolved currency is
        // discarded; a value of "1250" becomes Amount(1250, currency).
        if (amount != null) {
            this.amount = Amount(amount, currency)
        }

        // entry is assigned only when the entry mode element is present, otherwise it keeps its
        // current value.
        context.getValue(Element.POS_ENTRY_MODE)?.let { this.entry = Entry.fromCode(it) }

        // This runs last, so subclass code sees every field above already set.
        setSpecificData(context, referenced)
    }

    /**
     * This is the hook for subclass-specific fields and does nothing by default.
     */
    protected open fun setSpecificData(context: TransactionContext, referenced: TransactionContext?) {}

    @Deprecated("Used only for Demo application v0.1. Will be removed in the future revisions.")
    override fun dump(): List<Pair<String, String>> {
        return super.dump() + listOfNotNull(
            invoice?.let { "Invoice" to it },
            batch?.let { "Batch" to it },
            shift?.let { "Shift" to it },
            maskedPan?.let { "PAN" to it },
            appLabel?.let { "App Label" to it },
            appID?.let { "App ID" to it },
            brand?.let { "Brand" to it },
            cryptogram?.let { "Cryptogram" to it },
            hostMessage?.let { "Host message" to it },
            amount?.let { "Currency" to it.currency.letters },
            amount?.let { "Currency code" to it.currency.code.toString() },
            amount?.let { "Amount" to it.value.toString() },
            entry?.let { "Entry" to it.name },
            authCode?.let { "Authorization" to it },
        )
    }
}
