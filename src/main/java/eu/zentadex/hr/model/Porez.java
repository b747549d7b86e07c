package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.AmountAdapter;
import eu.zentadex.utils.Util;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Tax entry. All three amounts default to 0 and always serialize through AmountAdapter.
 */
@Root(name = "Porez")
@Order(elements = { "Stopa", "Osnovica", "Iznos" })
public class Porez {

	@Element(name = "Stopa", required = true)
	@Convert(AmountAdapter.class)
	protected Double stopa = 0d;

	@Element(name = "Osnovica", required = true)
	@Convert(AmountAdapter.class)
	protected Double osnovica = 0d;

	@Element(name = "Iznos", required = true)
	@Convert(AmountAdapter.class)
	protected Double iznos = 0d;

	public Porez() {
		// serialization constructor
	}

	/**
	 * Rounds the rate and the base and calculates the tax amount from them
	 * 
	 * @param stopaPDV
	 * @param osnovicaPDV
	 * 
	 * @see #getExactTaxAmount()
	 */
	public Porez(double stopaPDV, double osnovicaPDV) {
		// The rate and base are rounded before the amount is derived, so the amount comes from
		// rounded inputs. For example, rate 25 and base 100 give 25.
		this.stopa = Util.roundAmount(stopaPDV);
		this.osnovica = Util.roundAmount(osnovicaPDV);
		// The derived amount is rounded again.
		this.iznos = Util.roundAmount(getExactTaxAmount());
	}

	// Keeps the given amount without verification; it is only rounded.
	public Porez(double stopaPDV, double osnovicaPDV, double iznosPDV) {
		this(stopaPDV, osnovicaPDV, iznosPDV, false);
	}

	/**
	 * Serves as class invariant checker
	 * 
	 * @param stopaPDV
	 * @param osnovicaPDV
	 * @param iznosPDV
	 * @param verify
	 *            - verify {@code iznosPDV} against automatically calculated
	 *            value? See {@link #getExactTaxAmount()}
	 * 
	 * @see #getExactTaxAmount()
	 */
	public Porez(double stopaPDV, double osnovicaPDV, double iznosPDV, boolean verify)
			throws IllegalArgumentException {
		this(stopaPDV, osnovicaPDV);
		if (verify) {
			// Compares the given and calculated amounts as formatted strings. Values that differ
			// only below the formatted precision are therefore accepted.
			final String givenValue = Util.formatAmount(iznosPDV);
			final String calculatedValue = Util.formatAmount(this.iznos);
			if (!givenValue.equals(calculatedValue))
				throw new IllegalArgumentException(
						"Invalid given 'iznos' value: " + givenValue + " instead of " + calculatedValue);
		} else {
			// Without verification, the calculated amount is replaced by the rounded given one.
			this.iznos = Util.roundAmount(iznosPDV);
		}
	}

	/**
	 * Utility method for 'iznos' property verification if needed. This is same
	 * method being called automatically in the {@link #Porez(double, double)}
	 * constructor and used for verification in the
	 * {@link #Porez(double, double, double, boolean)} constructor
	 * 
	 * @return
	 * 
	 * @see #Porez(double, double)
	 * @see #Porez(double, double, double, boolean)
	 */
	public double getExactTaxAmount() {
		// Uses the stored rate as a percentage. Any setter change to stopa or osnovica does not
		// update iznos.
		return (osnovica * stopa) / 100;
	}

	public double getIznos() {
		return iznos;
	}

	public double getOsnovica() {
		return osnovica;
	}

	public double getStopa() {
		return stopa;
	}

	/**
	 * Calls {@code Util.roundAmount(iznosPDV)}
	 * 
	 * @param iznosPDV
	 */
	public void setIznos(double iznosPDV) {
		iznos = Util.roundAmount(iznosPDV);
	}

	/**
	 * Calls {@code Util.roundAmount(osnovicaPDV)}
	 * 
	 * @param osnovicaPDV
	 */
	public void setOsnovica(double osnovicaPDV) {
		osnovica = Util.roundAmount(osnovicaPDV);
	}

	/**
	 * Calls {@code Util.roundAmount(stopaPDV)}
	 * 
	 * @param stopaPDV
	 */
	public void setStopa(double stopaPDV) {
		stopa = Util.roundAmount(stopaPDV);
	}

	@Override
	public String toString() {
		return "Porez[stopa=" + stopa + ", osnovica=" + osnovica + ", iznos=" + iznos + "]";
	}

}
