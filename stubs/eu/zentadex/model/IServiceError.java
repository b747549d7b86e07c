// Stand-in for the fiscal library's error code reported by a tax service, not in the tree.
package eu.zentadex.model;

public interface IServiceError {

	String code();

	boolean isSignatureProblem();
}
