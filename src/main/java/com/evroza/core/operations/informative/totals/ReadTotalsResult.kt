/*
 * Holds the raw totals text read from the context's receipt-totals element, and adds it to the
 * inherited dump output.
 */
package com.evroza.core.operations.informative.totals

import com.evroza.core.operation.result.OperationResult
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

/**
 * Read card totals operation result
 */
class ReadTotalsResult : OperationResult<ReadTotalsResult>() {
    /**
     * Raw information about total operations amounts
     */
    var raw: String? = null
        private set

    override fun setCustomData(context: TransactionContext, referenced: TransactionContext?) {
        // Reads only the operation's own context and ignores referenced.
        raw = context.getValue(Element.RECEIPT_TOTALS)
    }

    /**
     * A null raw is shown as "No value".
     */
    @Deprecated("Used only for Demo application v0.1. Will be removed in the future revisions.")
    override fun dump() = super.dump() + listOf("Raw" to (raw ?: "No value"))
}
