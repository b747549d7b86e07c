package com.evroza.core.operations.financial.cashback

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Result of [Cashback].
 *
 */
class CashbackResult : FinancialOperationResult<CashbackResult>()
