package com.evroza.core.operations.financial.collection

import com.evroza.core.operation.result.FinancialOperationResult

/**
 * Result of [Collection].
 *
 */
class CollectionResult : FinancialOperationResult<CollectionResult>()
