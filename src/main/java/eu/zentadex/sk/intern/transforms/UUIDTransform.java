/*
 * Converts UUID values to and from their standard hyphenated text for the Simple XML framework,
 * passing null through unchanged.
 */
package eu.zentadex.sk.intern.transforms;

import java.util.UUID;

import org.simpleframework.xml.transform.Transform;

public class UUIDTransform implements Transform<UUID> {

	@Override
	public UUID read(String value) throws Exception {
		if (value != null) {
			// Malformed text makes fromString throw IllegalArgumentException, which propagates to
			// the caller.
			return UUID.fromString(value);
		}
		return null;
	}

	@Override
	public String write(UUID value) throws Exception {
		if (value != null) {
			return value.toString();
		}
		return null;
	}

}
