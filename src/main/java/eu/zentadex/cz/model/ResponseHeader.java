package eu.zentadex.cz.model;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Header of the InvoiceResponse.
 */
@Root(name = "Hlavicka")
public class ResponseHeader {

	/**
	 * Required, so parsing fails when the message id attribute is absent.
	 */
	@Attribute(name = "uuid_zpravy", required = true)
	protected String messageID;

	/**
	 * Datum a čas přijetí zprávy FIS. (Hlavicka.overeni)
	 */
	@Attribute(name = "dat_prij", required = false)
	protected Date ackDateTime;

	/**
	 * Datum a čas "odmítnutí" zprávy FIS. (Hlavicka.overeni)
	 */
	@Attribute(name = "dat_odmit", required = false)
	protected Date errDateTime;

	/**
	 * BKP kód – v případě chyby "chyba na straně klienta" nemusí být vyplněno.
	 * (Hlavicka.overeni)
	 */
	@Attribute(name = "bkp", required = false)
	protected String bkp;

	/**
	 * @return the ackDateTime
	 */
	public Date getAckDateTime() {
		return ackDateTime;
	}

	/**
	 * @return the bkp
	 */
	public String getBkp() {
		return bkp;
	}

	/**
	 * Returns the acceptance time, or the rejection time when no acceptance time is present. It is
	 * null when both are absent.
	 */
	@Transient
	public Date getDateTime() {
		return (ackDateTime != null) ? ackDateTime : errDateTime;
	}

	/**
	 * @return the errDateTime
	 */
	public Date getErrDateTime() {
		return errDateTime;
	}

	/**
	 * @return a messageID.
	 */
	public String getMessageID() {
		return messageID;
	}

	/**
	 * True if the response indicates an error.
	 */
	@Transient
	public boolean isError() {
		// Decided only by the rejection time being present, independent of the error element in
		// InvoiceResponse.
		return errDateTime != null;
	}

	/**
	 * @param ackDateTime
	 *            the ackDateTime to set
	 */
	public void setAckDateTime(Date ackDateTime) {
		this.ackDateTime = ackDateTime;
	}

	/**
	 * @param bkp
	 *            the bkp to set
	 */
	public void setBkp(String bkp) {
		this.bkp = bkp;
	}

	/**
	 * @param errDateTime
	 *            the errDateTime to set
	 */
	public void setErrDateTime(Date errDateTime) {
		this.errDateTime = errDateTime;
	}

	/**
	 * @param messageID
	 *            the messageID to set
	 */
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	@Override
	public String toString() {
		return "ResponseHeader [messageID=" + messageID + ", bkp=" + bkp + ", getDateTime()=" + getDateTime() + ", isError()=" + isError() + "]";
	}

}
