/*
 * Describes a logoff request. The builder takes no input and produces an operation whose context
 * carries only the encoded LOGOFF transaction type.
 */
package com.evroza.core.operations.financial.logoff

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

class Logoff private constructor() : Operation<LogoffResult>() {

    override fun createResult() = LogoffResult()

    /**
     * Each call builds a new context, and no amount element is set.
     */
    override fun toContext() = TransactionContext().apply {
        setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.LOGOFF.encode())
    }

    class Builder {
        fun build() = Logoff()
    }

    companion object {

        @JvmStatic
        fun builder() = Builder()
    }
}
