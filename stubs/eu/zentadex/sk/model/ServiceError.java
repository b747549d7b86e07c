// Stand-in for the fiscal library's SK service error codes, not in the tree (nothing in the tree fixes
// the service's codes): a fault reads as UNKNOWN_ERROR.
package eu.zentadex.sk.model;

import eu.zentadex.model.IServiceError;

public enum ServiceError implements IServiceError {
	UNKNOWN_ERROR;

	@Override
	public String code() {
		return name();
	}

	@Override
	public boolean isSignatureProblem() {
		return false;
	}
}
