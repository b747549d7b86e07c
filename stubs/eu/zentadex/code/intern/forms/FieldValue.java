// Stand-in for the fiscal library's value of a form field, not in the tree.
package eu.zentadex.code.intern.forms;

public class FieldValue<T> {

	final FieldDef field;
	final T value;

	public FieldValue(FieldDef field, T value) {
		this.field = field;
		this.value = value;
	}
}
