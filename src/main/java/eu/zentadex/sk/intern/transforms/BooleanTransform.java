/*
 * Converts Boolean values to and from XML text for the Simple XML framework; null passes through
 * unchanged in both directions.
 */
package eu.zentadex.sk.intern.transforms;

import org.simpleframework.xml.transform.Transform;

public class BooleanTransform implements Transform<Boolean> {

	@Override
	public Boolean read(String value) {
		if (value == null) {
			return null;
		}
		if ("0".equals(value) || "false".equals(value)) {
			return false;
		}
		if ("1".equals(value) || "true".equals(value)) {
			return true;
		}
		// Any other text, such as "TRUE", "yes" or an empty string, is rejected rather than read
		// as false.
		throw new IllegalArgumentException("Not a boolean value: " + value);
	}

	@Override
	public String write(Boolean value) {
		if (value == null) {
			return null;
		}
		return value ? "true" : "false";
	}

}
