/*
 * Stand-in for the Facebook SDK's FacebookError: an error that the sign-in service answered with.
 */
package com.facebook;

public class FacebookError extends RuntimeException {
	private final String errorType;

	public FacebookError(String message, String errorType) {
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
