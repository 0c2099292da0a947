/*
 * Stand-in for the Google Play in-app billing helper's purchase (a billing service: not rebuilt here).
 */
package com.prirolia.waochi.lib.purchase.google;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:inapp): {\"productId\":\"" + mSku + "\"}";
	}
}
