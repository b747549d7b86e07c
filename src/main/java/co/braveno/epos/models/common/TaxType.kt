/*
 * Lists two tax treatments: VAT charged, or exempt from VAT.
 */
package co.braveno.epos.models.common

enum class TaxType {
    Vat,
    VatExempt;

}
