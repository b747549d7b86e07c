/*
 * Serializable totals for one transaction type, with cancellation and tip counts and amounts
 * defaulting to zero when omitted.
 */
package com.evroza.toolbox.structs

import com.evroza.toolbox.enums.transaction.TransactionType
import kotlinx.serialization.Serializable

@Serializable
class SubTotal(
    val type: TransactionType,
    val count: Int,
    val amount: Long,
    val cancellationCount: Int = 0,
    val cancellationAmount: Long = 0,
    val tipCount: Int = 0,
    val tipAmount: Long = 0,
)
