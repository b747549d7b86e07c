package co.braveno.epos.models.request

import co.braveno.epos.models.common.Currency
import co.braveno.epos.models.common.PurchaseData
import co.braveno.epos.models.serializers.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Model object representing a sale request payload.
 *
 * @property [amount] final sale amount, [tip] included. Must be bigger than zero. The maximum number of decimals will depend on the [currency]
 * @property [currency] currency of the sale.
 * @property [purchaseData] optional parameter specifying the different purchase components and their amounts.
 * @property [tip] optional parameter specifying the tip component of the sale. Must be smaller than [amount]. The maximum number of decimals will depend on the [currency]
 * @property [referenceNumber] optional reference to be used.
 *
 */
@Serializable
data class SalePayment(
    override val requestId: String,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    val currency: Currency,
    @Serializable(with = BigDecimalSerializer::class)
    val tip: BigDecimal = BigDecimal.ZERO,
    val referenceNumber: String? = null,
    val purchaseData: PurchaseData? = null,
    val transactionId: String? = null
) : RequestModel , ForegroundRequest {
    /**
     * Checks run on every construction, including deserialization, so an invalid payload fails
     * with IllegalArgumentException instead of producing an object.
     */
    init {
        require(amount > BigDecimal.ZERO) { "Amount value needs to be bigger than zero!" }
        // Strictly smaller, so a sale made only of tip (tip equal to amount) is rejected; with the
        // default zero tip this holds once the amount check passes.
        require(tip < amount) { "Amount value should be composed of sale amount + tips, so tips need to be smaller than amount!" }
        require(
            amount.getNumberOfDecimalPlaces() <= currency.decimals
        ) { "Amount value ($amount) has more decimal places than what is allowed for this currency (max is ${currency.decimals})!" }
        // Same decimal-place limit as the amount: with 2 currency decimals, a tip of 1.005 fails
        // even though the amount 10.00 passes.
        require(
            tip.getNumberOfDecimalPlaces() <= currency.decimals
        ) { "Tip value ($tip) has more decimal places than what is allowed for this currency (max is ${currency.decimals})!" }
    }
}
