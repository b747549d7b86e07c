package com.evroza.core.operations.financial.balance

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Result of [Balance].
 *
 */
class BalanceResult : FinancialOperationResult<BalanceResult>()
