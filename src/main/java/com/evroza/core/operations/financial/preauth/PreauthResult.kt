/*
 * Result type for a preauthorization that adds nothing to FinancialOperationResult.
 */
package com.evroza.core.operations.financial.preauth

import com.evroza.core.operation.result.FinancialOperationResult

class PreauthResult : FinancialOperationResult<PreauthResult>()
