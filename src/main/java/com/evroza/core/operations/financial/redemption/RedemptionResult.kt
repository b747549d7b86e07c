/*
 * Result type for a redemption that adds nothing to FinancialOperationResult.
 */
package com.evroza.core.operations.financial.redemption

import com.evroza.core.operation.result.FinancialOperationResult

class RedemptionResult : FinancialOperationResult<RedemptionResult>()
