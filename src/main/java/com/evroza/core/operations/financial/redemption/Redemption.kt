/*
 * Describes a redemption request. The builder takes no input, and the operation's context carries
 * only the encoded REDEMPTION transaction type.
 */
package com.evroza.core.operations.financial.redemption

import com.evroza.core.operation.Operation
import com.evroza.toolbox.enums.transaction.TransactionType
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

class Redemption private constructor() : Operation<RedemptionResult>() {

    override fun createResult() = RedemptionResult()

    /**
     * No amount element is set, so every Redemption yields an identical context.
     */
    override fun toContext() = TransactionContext().apply {
        setValue(Element.APPLICATION_TRANSACTION_TYPE, TransactionType.REDEMPTION.encode())
    }

    class Builder {
        fun build() = Redemption()
    }

    companion object {

        @JvmStatic
        fun builder() = Builder()
    }
}
