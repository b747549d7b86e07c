/*
 * Result type for a preauthorization void that adds nothing to FinancialOperationResult.
 */
package com.evroza.core.operations.financial.preauthvoid

import com.evroza.core.operation.result.FinancialOperationResult

class PreauthVoidResult : FinancialOperationResult<PreauthVoidResult>()
