package eu.zentadex.hr.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "BrOznRac", "OznPosPr", "OznNapUr" })
public class BrojRacuna {

	@Element(name = "BrOznRac", required = true)
	protected String brOznRac;

	@Element(name = "OznPosPr", required = true)
	protected String oznPosPr;

	@Element(name = "OznNapUr", required = true)
	protected String oznNapUr;

	// Text form "number/premises/device". Number and device have no leading zero and are 1 to 20
	// digits; premises is 1 to 20 letters or digits, e.g. "12/POS1/3".
	public static final Pattern PATTERN = Pattern.compile("([1-9][0-9]{0,19})/([0-9a-zA-Z]{1,20})/([1-9][0-9]{0,19})");

	public BrojRacuna() {
	}

	// Requires the whole string to match PATTERN, so "0/A/1" or "12/A/1 " is rejected. A null
	// argument throws NullPointerException from the matcher.
	public BrojRacuna(String fromStr) throws IllegalArgumentException {
		Matcher m = PATTERN.matcher(fromStr);
		if (m.matches()) {
			brOznRac = m.group(1);
			oznPosPr = m.group(2);
			oznNapUr = m.group(3);
		} else {
			throw new IllegalArgumentException("Cannot parse string as BrojRacuna: " + fromStr);
		}
	}
	
	// Values are stored without checking them against PATTERN.
	public BrojRacuna(String broj, String kasa, String uredaj){
		this.brOznRac = broj;
		this.oznPosPr = kasa;
		this.oznNapUr = uredaj;
	}

	public static BrojRacuna valueOf(String fromStr) throws IllegalArgumentException {
		return new BrojRacuna(fromStr);
	}

	public String getBrOznRac() {
		return brOznRac;
	}

	public String getOznNapUr() {
		return oznNapUr;
	}

	public String getOznPosPr() {
		return oznPosPr;
	}

	public void setBrOznRac(int br){
		this.brOznRac = String.valueOf(br);
	}
	
	public void setBrOznRac(String value) {
		this.brOznRac = value;
	}

	public void setOznNapUr(String value) {
		this.oznNapUr = value;
	}

	public void setOznPosPr(String value) {
		this.oznPosPr = value;
	}

	@Override
	public String toString() {
		// Gives back the text form parsed by valueOf when all three parts are valid.
		return brOznRac + "/" + oznPosPr + "/" + oznNapUr;
	}

}
