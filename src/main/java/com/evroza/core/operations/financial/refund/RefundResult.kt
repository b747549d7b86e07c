package com.evroza.core.operations.financial.refund

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Perform Refund operations result
 */
class RefundResult : FinancialOperationResult<RefundResult>()
