/*
 * Models the states an operation reports: card presentation, user input and outcome display
 * phases, processing, completion with a result, and error.
 */
package com.evroza.core.operation

import com.evroza.core.operation.result.OperationResult

/**
 * Because T is declared out, the parameterless objects and Error, typed with Nothing, fit wherever
 * an OperationState<T> is expected.
 */
sealed class OperationState<out T : OperationResult<*>> {
    object Unknown : OperationState<Nothing>()
    object PresentCardStart : OperationState<Nothing>()
    object PresentCardStop : OperationState<Nothing>()
    object Processing : OperationState<Nothing>()
    object UserInputStart : OperationState<Nothing>()
    object UserInputStop : OperationState<Nothing>()
    object OutcomeShowStart : OperationState<Nothing>()
    object OutcomeShowStop : OperationState<Nothing>()

    data class Completed<T : OperationResult<T>>(
        val result: T
    ) : OperationState<T>()

    data class Error(
        val error: OperationError
    ) : OperationState<Nothing>()

    companion object {
        /**
         * Maps transitional status codes to states, for example 201 gives PresentCardStop, and
         * unlisted codes such as 300 or 99 give Unknown.
         */
        internal fun <T : OperationResult<T>> fromTransitionalCode(code: Int): OperationState<T> {
            return when (code) {
                100 -> Processing
                200 -> PresentCardStart
                201 -> PresentCardStop
                400 -> OutcomeShowStart
                401 -> OutcomeShowStop
                700 -> UserInputStart
                701 -> UserInputStop

                else -> Unknown
            }
        }
    }
}
