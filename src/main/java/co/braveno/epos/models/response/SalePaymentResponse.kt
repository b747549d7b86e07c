/*
 * Models the serializable result of a sale payment as a sealed type with two outcomes: Approved,
 * which carries the full amount, currency and sale identifiers, or Failed, which carries a Reason
 * plus whatever details are present.
 */
package co.braveno.epos.models.response

import co.braveno.epos.models.common.Currency
import co.braveno.epos.models.serializers.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

/**
 * Being sealed and serializable, each encoded instance carries a class discriminator naming its
 * subclass, so decoding picks Approved or Failed from it.
 */
@Serializable
sealed interface SalePaymentResponse: ResponseModel {
    @Serializable
    data class Approved(
        override val requestId: String,
        val creationDateEpochTimestamp: Long,
        @Serializable(with = BigDecimalSerializer::class) val amount: BigDecimal,
        @Serializable(with = BigDecimalSerializer::class) val tip: BigDecimal,
        val currency: Currency,
        val maskedPan: String?,
        val saleId: String,
        val externalId: String,
        val dccData: DccData?,
        val extendedData: ExtendedData,
    ): SalePaymentResponse

    /**
     * Most fields are nullable here, but tip stays non-null, so encoded failures must still
     * include a tip.
     */
    @Serializable
    data class Failed(
        override val requestId: String,
        val creationDateEpochTimestamp: Long?,
        val saleId: String?,
        val reason: Reason,
        val externalId: String?,
        @Serializable(with = BigDecimalSerializer::class) val amount: BigDecimal?,
        @Serializable(with = BigDecimalSerializer::class) val tip: BigDecimal,
        val currency: Currency?,
        val maskedPan: String?,
        val dccData: DccData?,
        val extendedData: ExtendedData?,
    ): SalePaymentResponse {
        /**
         * Without SerialName annotations, these constants are encoded by their names, so renaming
         * one changes the accepted wire value.
         */
        enum class Reason {
            CURRENCY_NOT_AVAILABLE,
            FAILED,
            CANCELLED,
            DECLINED,
        }
    }
}
