/*
 * Describes a logon request. The builder takes no input and produces an operation whose context
 * carries only the encoded LOGON transaction type.
 */
package com.evroza.core.operations.financial.logon

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

class Logon private constructor() : Operation<LogonResult>() {

    override fun createResult() = LogonResult()

    /**
     * Each call builds a new context, and no amount element is set.
     */
    override fun toContext() = TransactionContext().apply {
        setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.LOGON.encode())
    }

    class Builder {
        fun build() = Logon()
    }

    companion object {

        @JvmStatic
        fun builder() = Builder()
    }
}
