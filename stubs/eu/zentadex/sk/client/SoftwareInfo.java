// Stand-in for the fiscal library's SK software identification (its hash is the request's SwId), not in the tree.
package eu.zentadex.sk.client;

public class SoftwareInfo {

	private final String manufacturerCompanyName;
	private final String ppekkName;
	private final String chduName;
	private final String ppekkVersion;
	private final String chduVersion;

	public SoftwareInfo(String manufacturerCompanyName, String ppekkName, String chduName, String ppekkVersion, String chduVersion) {
		this.manufacturerCompanyName = manufacturerCompanyName;
		this.ppekkName = ppekkName;
		this.chduName = chduName;
		this.ppekkVersion = ppekkVersion;
		this.chduVersion = chduVersion;
	}

	public String getManufacturerCompanyName() {
		return manufacturerCompanyName;
	}

	public String getPpekkName() {
		return ppekkName;
	}

	public String getChduName() {
		return chduName;
	}

	public String getPpekkVersion() {
		return ppekkVersion;
	}

	public String getChduVersion() {
		return chduVersion;
	}
}
