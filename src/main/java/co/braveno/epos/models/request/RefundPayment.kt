package co.braveno.epos.models.request

import co.braveno.epos.models.common.AllocatedLineItem
import co.braveno.epos.models.common.Currency
import co.braveno.epos.models.serializers.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The refund request model
 * @property requestId: ID unique to the request.
 * @property askForManagerPIN: A boolean value whether to ask for Manager PIN to validate refunds or not
 * @property amount: The Big Decimal value of the total amount to be refunded
 * @property currency: Currency in which this value is to be handled with
 * @property originalSaleId: Unique ID of the created sale to be refunded
 * @property allocatedLineItems: List of allocated line items within the total amount
 */
@Serializable
public data class RefundPayment(
    public override val requestId: String,
    public val askForManagerPIN: Boolean,
    @Serializable(with = BigDecimalSerializer::class)
    public val amount: BigDecimal,
    public val currency: Currency,
    public val originalSaleId: String,
    public val allocatedLineItems: List<AllocatedLineItem>? = null,
) : RequestModel, ForegroundRequest {
    /**
     * Runs on every construction, including deserialization, so a request with a zero or negative
     * amount can never exist; construction throws IllegalArgumentException instead.
     */
    init {
        // Compared with compareTo, so scale is ignored: 0.00 is rejected just like 0, while 0.01
        // passes.
        require(amount > BigDecimal.ZERO) { "Amount value needs to be bigger than zero!" }
    }
}
