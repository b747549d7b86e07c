package co.braveno.epos.models.request

import co.braveno.epos.models.common.Currency
import co.braveno.epos.models.serializers.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Request model used to perform an unreferenced refund.
 *
 * @property requestId Unique identifier for each request.
 * @property amount Amount value for the refund to be performed; must be positive and
 * have no more decimal places than the currency allows.
 * @property currency The currency of the transaction.
 * @property referenceNumber Optional reference text.
 * @property transactionId Optional transaction id.
 *
 */
@Serializable
data class UnreferencedRefund(

    override val requestId: String,

    @Serializable(BigDecimalSerializer::class)
    val amount: BigDecimal,
    val currency: Currency,
    val referenceNumber: String? = null,
    val transactionId: String? = null,

    ) : RequestModel, ForegroundRequest {

    /**
     * Checks run on every construction, so a request with a bad amount can never exist and callers
     * get an IllegalArgumentException instead.
     */
    init {
        // Zero and negative amounts are both rejected, as a refund must move a positive sum.
        require(amount > BigDecimal.ZERO) {
            "Amount value needs to be bigger than zero!"
        }

        val numberOfDecimalPlaces = amount.getNumberOfDecimalPlaces()
        // With a currency allowing 2 decimals, 10.50 passes, while 10.505 is rejected.
        require(numberOfDecimalPlaces <= currency.decimals) {
            "Amount value ($amount) has more decimal places than what is allowed for this currency " +
                    "(max is ${currency.decimals})!"
        }
    }
}
