// Stand-in for the fiscal library's signed reply of a tax service, not in the tree. A reply without an
// error part counts as successful unless the reply type says otherwise.
package eu.zentadex.model;

public interface ISignedResponse {

	IError getError();

	default boolean isSuccessful() {
		return getError() == null;
	}
}
