// Stand-in for the fiscal library's CZ service error codes, not in the tree (the CZ client that would
// map them is missing too): every error reads as UNKNOWN.
package eu.zentadex.cz.model;

import eu.zentadex.model.IServiceError;

public enum ServiceError implements IServiceError {
	UNKNOWN;

	@Override
	public String code() {
		return name();
	}

	@Override
	public boolean isSignatureProblem() {
		return false;
	}
}
