/*
 * Stand-in for the Google Play in-app billing helper (a billing service: not rebuilt here).
 * It answers unpaid: setup succeeds, the inventory holds only owned SKUs and a purchase flow
 * fails. Only a test's own call (markOwned, markPaid) makes a SKU owned or paid.
 */
package com.prirolia.waochi.lib.purchase.google;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Set<String> sOwnedSkus = new HashSet<String>();
	private static final Set<String> sPaidSkus = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Activity activity, String base64PublicKey) {
	}

	/** For a test only: the store holds this SKU as bought. */
	public static void markOwned(String sku) {
		sOwnedSkus.add(sku);
	}

	/** For a test only: the next purchase flow of this SKU is paid. */
	public static void markPaid(String sku) {
		sPaidSkus.add(sku);
	}

	/** For a test only: forgets every owned and paid SKU. */
	public static void reset() {
		sOwnedSkus.clear();
		sPaidSkus.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(new ArrayList<String>(sOwnedSkus)));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (sOwnedSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
		} else if (sPaidSkus.remove(sku)) {
			sOwnedSkus.add(sku);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (purchase != null && sOwnedSkus.remove(purchase.getSku())) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
		}
	}

	/** No activity result belongs to this stand-in. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
