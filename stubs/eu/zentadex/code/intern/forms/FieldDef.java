// Stand-in for the fiscal library's definition of a field of a textual form (payment slip), not in the tree.
package eu.zentadex.code.intern.forms;

public interface FieldDef {

	enum Format {
		/** The text as given. */
		STRING,
		/** An amount in hundredths (12.5 -> "1250"). */
		AMOUNT_X100,
	}

	enum Validation {
		/** The text must be exactly len() long. */
		EXACT_LEN,
		/** Longer text is refused. */
		EXCEPTION_IF_LONGER,
		/** Longer text is cut to len(). */
		CLIP,
	}

	int len();

	/** Left padding up to len(), or null for none. */
	Character paddingChar();

	Format format();

	Validation validation();
}
