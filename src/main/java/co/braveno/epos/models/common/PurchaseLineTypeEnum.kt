package co.braveno.epos.models.common

/**
 * Purchase line type.
 */
enum class PurchaseLineTypeEnum {
    /** Product */
    Product,

    /** Service */
    Service,

    /** Digital */
    Digital,

    /** Tip */
    Tip,

    /** Adjustment */
    Adjustment,

    /** Shipping */
    Shipping,
}
