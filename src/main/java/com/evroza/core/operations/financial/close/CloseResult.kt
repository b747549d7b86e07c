package com.evroza.core.operations.financial.close

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Result of [Close].
 *
 */
class CloseResult : FinancialOperationResult<CloseResult>()
