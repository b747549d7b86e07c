/*
 * Describes a preauthorization void request. The builder takes no input, and the operation's
 * context carries only the encoded PREAUTHORIZATION_VOID transaction type.
 */
package com.evroza.core.operations.financial.preauthvoid

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

class PreauthVoid private constructor() : Operation<PreauthVoidResult>() {

    override fun createResult() = PreauthVoidResult()

    /**
     * Because nothing else is set, every PreauthVoid yields an identical context.
     */
    override fun toContext() = TransactionContext().apply {
        setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.PREAUTHORIZATION_VOID.encode())
    }

    class Builder {
        fun build() = PreauthVoid()
    }

    companion object {

        @JvmStatic
        fun builder() = Builder()
    }
}
