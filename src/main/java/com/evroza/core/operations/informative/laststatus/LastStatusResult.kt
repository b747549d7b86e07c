/*
 * Fills the last-status result from the referenced transaction's context when present, otherwise
 * from the operation's own context.
 */
package com.evroza.core.operations.informative.laststatus

import com.evroza.core.operation.result.FinancialOperationResult
import com.evroza.transaction.TransactionContext

/**
 * Last operation transaction result
 */
class LastStatusResult : FinancialOperationResult<LastStatusResult>() {

    override fun setCommonData(
        context: TransactionContext,
        referenced: TransactionContext?
    ) = super.setCommonData(referenced ?: context, null)

    /**
     * Picks the same source as setCommonData, so both parts describe one transaction.
     */
    override fun setCustomData(
        context: TransactionContext,
        referenced: TransactionContext?
    ) = super.setCustomData(referenced ?: context, null)
}
