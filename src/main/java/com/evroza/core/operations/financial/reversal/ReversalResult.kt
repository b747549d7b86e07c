package com.evroza.core.operations.financial.reversal

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Reversal operation result
 */
class ReversalResult : FinancialOperationResult<ReversalResult>()
