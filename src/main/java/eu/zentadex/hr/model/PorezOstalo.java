package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.AmountAdapter;
import eu.zentadex.utils.Util;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Serializes under the same element name as Porez, but it adds a leading Naziv.
 */
@Root(name = "Porez")
@Order(elements = { "Naziv", "Stopa", "Osnovica", "Iznos" })
public class PorezOstalo {

	@Element(name = "Stopa", required = true)
	@Convert(AmountAdapter.class)
	protected Double stopa = 0d;

	@Element(name = "Osnovica", required = true)
	@Convert(AmountAdapter.class)
	protected Double osnovica = 0d;

	@Element(name = "Iznos", required = true)
	@Convert(AmountAdapter.class)
	protected Double iznos = 0d;

	@Element(name = "Naziv", required = true)
	protected String naziv;

	public PorezOstalo() {
		// serialization constructor
	}

	/**
	 * Rounds the rate and the base and calculates the tax amount from them
	 * 
	 * @param naziv
	 * @param stopaPoreza
	 * @param osnovicaPoreza
	 * 
	 * @see #getExactTaxAmount()
	 */
	public PorezOstalo(String naziv, double stopaPoreza, double osnovicaPoreza) {
		this.naziv = naziv;
		// Rounds the rate and base first, then derives the amount from those rounded values. For
		// example, rate 5 on base 200 gives 10.
		this.stopa = Util.roundAmount(stopaPoreza);
		this.osnovica = Util.roundAmount(osnovicaPoreza);
		// Rounded again after the calculation.
		this.iznos = Util.roundAmount(getExactTaxAmount());
	}

	/**
	 * @param naziv
	 * @param stopaPoreza
	 * @param osnovicaPoreza
	 * @param iznosPoreza
	 * 
	 * @see #PorezOstalo(String, double, double, double, boolean)
	 */
	public PorezOstalo(String naziv, double stopaPoreza, double osnovicaPoreza, double iznosPoreza) {
		// Keeps the given amount unverified, only rounded.
		this(naziv, stopaPoreza, osnovicaPoreza, iznosPoreza, false);
	}

	/**
	 * Serves as class invariant checker
	 * 
	 * @param naziv
	 * @param stopaPoreza
	 * @param osnovicaPoreza
	 * @param iznosPoreza
	 * @param verify
	 *            - verify {@code iznosPoreza} against automatically calculated
	 *            value? See {@link #getExactTaxAmount()}
	 * 
	 * @see #getExactTaxAmount()
	 */
	public PorezOstalo(String naziv, double stopaPoreza, double osnovicaPoreza, double iznosPoreza, boolean verify)
			throws IllegalArgumentException {
		this(naziv, stopaPoreza, osnovicaPoreza);
		if (verify) {
			// Verification compares the formatted amount strings, so only differences visible
			// after formatting cause the exception.
			final String givenValue = Util.formatAmount(iznosPoreza);
			final String calculatedValue = Util.formatAmount(this.iznos);
			if (!givenValue.equals(calculatedValue))
				throw new IllegalArgumentException(
						"Invalid given 'iznos' value: " + givenValue + " instead of " + calculatedValue);
		} else {
			// Overrides the calculated amount with the given one, rounded.
			this.iznos = Util.roundAmount(iznosPoreza);
		}
	}

	/**
	 * Utility method for 'iznos' property verification if needed. This is same
	 * method being called automatically in the
	 * {@link #PorezOstalo(String, double, double)} constructor and used for
	 * verification in the
	 * {@link #PorezOstalo(String, double, double, double, boolean)}
	 * constructor
	 * 
	 * @return
	 * 
	 * @see #PorezOstalo(String, double, double)
	 * @see #PorezOstalo(String, double, double, double, boolean)
	 */
	public double getExactTaxAmount() {
		// Percentage of the base. The setters do not recompute iznos, so it can drift from this
		// value.
		return (osnovica * stopa) / 100;
	}

	public double getIznos() {
		return iznos;
	}

	public String getNaziv() {
		return naziv;
	}

	public double getOsnovica() {
		return osnovica;
	}

	public double getStopa() {
		return stopa;
	}

	/**
	 * Calls {@code Util.roundAmount(iznosPoreza)}
	 * 
	 * @param iznosPoreza
	 */
	public void setIznos(double iznosPoreza) {
		this.iznos = Util.roundAmount(iznosPoreza);
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	/**
	 * Calls {@code Util.roundAmount(osnovicaPoreza)}
	 * 
	 * @param osnovicaPoreza
	 */
	public void setOsnovica(double osnovicaPoreza) {
		this.osnovica = Util.roundAmount(osnovicaPoreza);
	}

	/**
	 * Calls {@code Util.roundAmount(stopaPoreza)}
	 * 
	 * @param stopaPoreza
	 */
	public void setStopa(double stopaPoreza) {
		this.stopa = Util.roundAmount(stopaPoreza);
	}

	@Override
	public String toString() {
		return "PorezOstalo[naziv=" + naziv + ", stopa=" + stopa + ", osnovica=" + osnovica + ", iznos=" + iznos + "]";
	}

}
