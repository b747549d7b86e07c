package com.evroza.core.operations.financial.completion

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Result of [Completion].
 *
 */
class CompletionResult : FinancialOperationResult<CompletionResult>()
