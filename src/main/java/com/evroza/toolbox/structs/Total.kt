/*
 * Serializable per-scheme count and amount with nested subtotals; cancellation and tip tallies
 * default to zero when omitted.
 */
package com.evroza.toolbox.structs

import kotlinx.serialization.Serializable

@Serializable
class Total(
    val scheme: String,
    val count: Int,
    val amount: Long,
    val subtotals: List<SubTotal>,

    val cancellationCount: Int = 0,
    val cancellationAmount: Long = 0,
    val tipCount: Int = 0,
    val tipAmount: Long = 0,
)
