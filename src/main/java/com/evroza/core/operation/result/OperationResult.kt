/*
 * Base for operation results, holding the identifiers and transaction time that every result
 * shares. populate fills these first through setCommonData and then calls setCustomData, which
 * subclasses override for their own fields. dump lists the non-null common fields as label and
 * value pairs.
 */
package com.evroza.core.operation.result

import com.evroza.core.tools.toDateTime
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * The self-referencing type parameter lets a subclass name its own type, which matches the T bound
 * used by Operation and OperationState.
 */
abstract class OperationResult<T : OperationResult<T>> {
    // Transaction data

    var id: Int = -1
        protected set

    var datetime: LocalDateTime? = null
        protected set

    var approved: Boolean = false
        protected set

    var tmsID: String? = null
        protected set

    var terminalID: String? = null
        protected set

    var merchantID: String? = null
        protected set

    /**
     * Operation calls this on a completed status with a non-null context, and the order puts
     * common fields before subclass fields.
     */
    internal fun populate(context: TransactionContext, referenced: TransactionContext? = null) {
        setCommonData(context, referenced)
        setCustomData(context, referenced)
    }

    protected open fun setCommonData(context: TransactionContext, referenced: TransactionContext?) {
        tmsID = context.getValue(Element.ACTIVE_TERMINAL_NAME)
        terminalID = context.getValue(Element.TID)
        merchantID = context.getValue(Element.MID)
        val date = context.getValue(Element.TRANSACTION_DATE)
        val time = context.getValue(Element.TRANSACTION_TIME)
        // datetime stays null unless both date and time are present.
        if (date != null && time != null)
            datetime = toDateTime(date, time)
    }

    /**
     * This is the hook for subclass fields and does nothing by default.
     */
    protected open fun setCustomData(context: TransactionContext, referenced: TransactionContext?) {}

    @Deprecated("Used only for Demo application v0.1. Will be removed in the future revisions.")
    open fun dump(): List<Pair<String, String>> {
        // Date and time are formatted in the UK medium style, so the text does not depend on the
        // device locale.
        return listOfNotNull(
            datetime?.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(Locale.UK))?.let { "DateTime" to it },
            tmsID?.let { "TMS Terminal ID" to it },
            terminalID?.let { "Terminal ID" to it },
            merchantID?.let { "Merchant ID" to it },
        )
    }
}
