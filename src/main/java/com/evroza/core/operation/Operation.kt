/*
 * Runs a terminal transaction through a bound service and turns its asynchronous status callbacks
 * into OperationState updates. A subclass supplies the request as a TransactionContext and a fresh
 * result object. perform encodes the context and starts the transaction. For each callback, status
 * 0 builds a result, codes below 99 become an OperationError, and all other codes become a
 * transitional state. If withService throws IllegalStateException, the listener gets an
 * UnableToProcess error instead.
 */
package com.evroza.core.operation

import android.util.Log
import com.evroza.androidpos.service.IOnTransactionStatusChangedListener
import com.evroza.core.operation.result.OperationResult
import com.evroza.core.services.TerminalServiceManager
import com.evroza.transaction.Element
import com.evroza.transaction.TransactionContext

abstract class Operation<T : OperationResult<T>> {
    protected abstract fun toContext(): TransactionContext
    protected abstract fun createResult(): T

    fun perform(listener: OperationListener<T>) {
        // The full set of Element entries is passed to toTlvListBin to encode the context.
        val context = toContext().toTlvListBin(Element.entries.toSet())

        try {
            TerminalServiceManager.withService { service ->
                service.startTransaction(
                    0L,
                    context,
                    object : IOnTransactionStatusChangedListener.Stub() {
                        override fun onStatusChanged(
                            transactionUid: Long,
                            status: Int,
                            transactionResultBin: ByteArray?,
                            referencedTransactionResultBin: ByteArray?
                        ) {
                            val transactionResult =
                                transactionResultBin?.let { TransactionContext(it) }
                            val referencedTransactionResult =
                                referencedTransactionResultBin?.let { TransactionContext(it) }

                            Log.d("STATUS_RECEIVED", "status: $status, context: ${transactionResult != null} ${referencedTransactionResult != null}" )
                            // A new result is created on every completion, and if no transaction
                            // context arrived it keeps its defaults (id -1, approved false).
                            if (status == 0) {
                                val result = createResult()
                                if (transactionResult != null)
                                    result.populate(transactionResult, referencedTransactionResult)

                                listener.onUpdate(OperationState.Completed(result))
                            } else if (status < 99) {
                                // For example, 3 gives UnableToProcess, while an unmapped code
                                // such as 42 gives Unknown.
                                val error = OperationError.fromCode(status)
                                listener.onUpdate(OperationState.Error(error))
                            } else {
                                // Reached for 99 and above, for example 200 gives
                                // PresentCardStart.
                                val state = OperationState.fromTransitionalCode<T>(status)
                                listener.onUpdate(state)
                            }
                        }
                    },
                    1
                )
            }
        } catch (e: IllegalStateException) {
            // No single service could be bound, so the operation ends as an error.
            listener.onUpdate(OperationState.Error(OperationError.UnableToProcess))
        }
    }
}
