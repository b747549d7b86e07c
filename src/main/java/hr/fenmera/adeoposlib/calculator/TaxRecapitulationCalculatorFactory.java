/*
 * Chooses the calculator from BasicData's math type. Only MathType.TAX_AUTHORITY_SIDE gets the
 * grouped calculator. Every other value, including null, gets the regular per-item one. Each call
 * returns a new instance.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeopos.helper.MathType;
import hr.fenmera.adeoposlib.model.BasicData;

/**
 * Picks the tax recapitulation calculator for the company's way of working out amounts.
 */
public class TaxRecapitulationCalculatorFactory {

    public static TaxRecapitulationCalculator getTaxRecapitulationCalculator(BasicData basicData) {
        if (basicData.getMathType() == MathType.TAX_AUTHORITY_SIDE) {
            return new TaxRecapitulationCalculatorTaxAuthoritySide();
        }
        return new TaxRecapitulationCalculatorRegular();
    }
}
