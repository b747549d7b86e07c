// Stand-in for the fiscal library's textual form encoder, not in the tree: each added field is formatted,
// checked against its length rule, padded, and the fields are joined by the separator.
package eu.zentadex.code.intern.forms;

import eu.zentadex.code.exceptions.TextualFormEncoderException;

import java.util.ArrayList;
import java.util.List;

public class TextualFormEncoder {

	private final char separator;
	private final List<String> fields = new ArrayList<>();

	public TextualFormEncoder(char separator) {
		this.separator = separator;
	}

	public void add(FieldValue<?> value) throws TextualFormEncoderException {
		add(value.field, value.value);
	}

	public void add(FieldDef field, Object value) throws TextualFormEncoderException {
		String text;
		if (value == null) {
			text = "";
		} else if (field.format() == FieldDef.Format.AMOUNT_X100) {
			text = String.valueOf(Math.round(((Number) value).doubleValue() * 100));
		} else {
			text = value.toString();
		}
		if (text.length() > field.len()) {
			if (field.validation() != FieldDef.Validation.CLIP) {
				throw new TextualFormEncoderException(field + " longer than " + field.len() + ": " + text);
			}
			text = text.substring(0, field.len());
		}
		StringBuilder padded = new StringBuilder();
		while (field.paddingChar() != null && padded.length() + text.length() < field.len()) {
			padded.append(field.paddingChar());
		}
		text = padded + text;
		if (field.validation() == FieldDef.Validation.EXACT_LEN && text.length() != field.len()) {
			throw new TextualFormEncoderException(field + " must be " + field.len() + " long: " + text);
		}
		fields.add(text);
	}

	public String generate() {
		return String.join(String.valueOf(separator), fields);
	}
}
