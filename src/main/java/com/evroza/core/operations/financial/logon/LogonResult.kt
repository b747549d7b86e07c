/*
 * Result type for a logon that adds nothing to FinancialOperationResult.
 */
package com.evroza.core.operations.financial.logon

import com.evroza.core.operation.result.FinancialOperationResult

class LogonResult : FinancialOperationResult<LogonResult>()
