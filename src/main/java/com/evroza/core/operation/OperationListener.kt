/*
 * A single-method callback that receives each state change of a running operation.
 */
package com.evroza.core.operation

import com.evroza.core.operation.result.OperationResult

fun interface OperationListener<T : OperationResult<T>> {
    fun onUpdate(state: OperationState<T>)
}
