// Stands in for the eKasa client library's SpecialRegulationType (why a zero-rated line has no VAT).
package sk.galmelia.ekasalib.model

enum class SpecialRegulationType {
    Artworks, TaxExempt, CollectiblesAndAntiques, TransferOfTaxLiability, UsedGoods, TravelAgencies
}
