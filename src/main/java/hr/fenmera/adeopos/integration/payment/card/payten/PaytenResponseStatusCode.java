/*
 * Holds only the approved and declined outcomes; other codes have no constant.
 */
package hr.fenmera.adeopos.integration.payment.card.payten;

/**
 * Result codes of a financial transaction (response.financial.result.code).
 */
public enum PaytenResponseStatusCode {
    APPROVED,
    DECLINED
}
