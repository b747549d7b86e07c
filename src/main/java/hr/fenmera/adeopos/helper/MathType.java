/*
 * Names the ways receipt amounts and taxes can be computed. Other code switches on the constant
 * that applies.
 */
package hr.fenmera.adeopos.helper;

/**
 * How receipt amounts are worked out (see BasicData.getMathType): REGULAR takes taxes out of the
 * gross price, MONTENEGRO adds them on top of the net price, SLOVAKIA takes the VAT out of the
 * gross price first, TAX_AUTHORITY_SIDE sums the taxes of a receipt per rate, as the tax
 * authority does.
 */
public enum MathType {
    REGULAR,
    MONTENEGRO,
    TAX_AUTHORITY_SIDE,
    SLOVAKIA
}
