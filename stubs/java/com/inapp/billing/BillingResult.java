// Stand-in for the in-app billing library's result (com.inapp.billing): a billing response code
// and its message.
package com.inapp.billing;

public class BillingResult {
	public static final int OK = 0, USER_CANCELED = 1;
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}
