/*
 * Result type for a purchase that adds nothing to FinancialOperationResult.
 */
package com.evroza.core.operations.financial.purchase

import com.evroza.core.operation.result.FinancialOperationResult

class PurchaseResult : FinancialOperationResult<PurchaseResult>()
