/*
 * Carries payment app settings for a request, serialized with kotlinx.serialization as a
 * ResponseModel subtype.
 */
package co.braveno.epos.models.response

import co.braveno.epos.models.common.Currency
import co.braveno.epos.models.serializers.TimeZoneSerializer
import kotlinx.serialization.Serializable
import java.util.TimeZone

/**
 * TimeZone uses TimeZoneSerializer, and a missing hasPrinter field decodes to null through its
 * default.
 */
@Serializable
data class PayAppConfigResponse(
    override val requestId: String,
    val availableCurrencies: List<Currency>,
    @Serializable(with = TimeZoneSerializer::class)
    val timezone: TimeZone,
    val language: String,
    val merchantAutoReceiptPrintingOn: Boolean,
    val customerAutoReceiptPrintingOn: Boolean,
    val hasPrinter: Boolean? = null,
) : ResponseModel
