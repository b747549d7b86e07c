/*
 * Result type for a logoff that adds nothing to FinancialOperationResult.
 */
package com.evroza.core.operations.financial.logoff

import com.evroza.core.operation.result.FinancialOperationResult

class LogoffResult : FinancialOperationResult<LogoffResult>()
