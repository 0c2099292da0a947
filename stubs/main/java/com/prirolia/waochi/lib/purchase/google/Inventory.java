/*
 * Stand-in for the Google Play in-app billing helper's inventory (a billing service: not rebuilt here).
 */
package com.prirolia.waochi.lib.purchase.google;

import java.util.List;

public class Inventory {
	private final List<String> mOwnedSkus;

	Inventory(List<String> ownedSkus) {
		mOwnedSkus = ownedSkus;
	}

	public List<String> getAllOwnedSkus() {
		return mOwnedSkus;
	}

	public boolean hasPurchase(String sku) {
		return mOwnedSkus.contains(sku);
	}

	public Purchase getPurchase(String sku) {
		return hasPurchase(sku) ? new Purchase(sku) : null;
	}
}
