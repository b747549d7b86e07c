/*
 * Message header holding a message id and a timestamp, written as IdPoruke then DatumVrijeme
 * through UUID and date-time adapters. The default constructor fills both with a random UUID and
 * the current time. The deprecated constructors chain down to the two-argument one, which assigns
 * the fields.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.DateTimeAdapter;
import eu.zentadex.hr.model.adapters.UUIDAdapter;
import eu.zentadex.hr.utils.DateUtil;

import java.util.Date;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Order(elements = { "IdPoruke", "DatumVrijeme" })
@Root
public class Zaglavlje {

	@Element(name = "IdPoruke", required = true)
	@Convert(UUIDAdapter.class)
	protected UUID idPoruke;

	@Element(name = "DatumVrijeme", required = true)
	@Convert(DateTimeAdapter.class)
	protected Date datumVrijeme;

	// Chains through Zaglavlje(UUID) to Zaglavlje(UUID, Date), so each new header gets a fresh id
	// and the moment of construction as its timestamp.
	public Zaglavlje() {
		this(UUID.randomUUID());
	}

	@Deprecated
	public Zaglavlje(UUID uuid) {
		this(uuid, new Date());
	}

	// Parses the timestamp with DateUtil.parseDateTime; the constructor declares
	// IllegalArgumentException, which is unchecked.
	@Deprecated
	public Zaglavlje(UUID uuid, String dateStr) throws IllegalArgumentException {
		this(uuid, DateUtil.parseDateTime(dateStr));
	}

	@Deprecated
	public Zaglavlje(UUID uuid, Date date) {
		this.idPoruke = uuid;
		this.datumVrijeme = date;
	}

	public Date getDatumVrijeme() {
		return datumVrijeme;
	}

	public UUID getIdPoruke() {
		return this.idPoruke;
	}

	public void setDatumVrijeme(Date datumVrijeme) {
		this.datumVrijeme = datumVrijeme;
	}

	public void setIdPoruke(UUID idPoruke) {
		this.idPoruke = idPoruke;
	}

}
