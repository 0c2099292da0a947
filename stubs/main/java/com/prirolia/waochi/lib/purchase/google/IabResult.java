/*
 * Stand-in for the Google Play in-app billing helper's result (a billing service: not rebuilt here).
 */
package com.prirolia.waochi.lib.purchase.google;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
