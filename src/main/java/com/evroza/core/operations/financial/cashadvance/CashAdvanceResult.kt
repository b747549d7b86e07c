package com.evroza.core.operations.financial.cashadvance

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Result of [CashAdvance].
 *
 */
class CashAdvanceResult : FinancialOperationResult<CashAdvanceResult>()
