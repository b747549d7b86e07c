/*
 * Serializable wrapper pairing a list of Total entries with tid, mid, currency and batch number;
 * actionSuccessful defaults to true.
 */
package com.evroza.toolbox.structs

import kotlinx.serialization.Serializable

@Serializable
class TotalsEnvelope(
    val title: String,
    val tid: String,
    val mid: String,
    val currency: Currency,
    val batchNumber: Int,
    val totals: List<Total>,
    val actionSuccessful: Boolean = true,
)
