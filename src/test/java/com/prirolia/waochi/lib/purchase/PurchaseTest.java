/*
 * Checks PurchaseBridge with no store set up by the test, and with GooglePlayPurchaseManager over
 * IabHelper, whose owned and paid SKUs the test sets through static calls. The Google test walks
 * one manager through two setups, then payments that fail, succeed or hit an owned item, then a
 * restore, then handling a coin twice.
 */
package com.prirolia.waochi.lib.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.purchase.google.GooglePlayPurchaseManager;
import com.prirolia.waochi.lib.purchase.google.IabHelper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class PurchaseTest extends GameTestBase {
	@Test
	public void appsOwnManagerOffersNoPurchases() {
		assertFalse(PurchaseBridge.isInitialized());
	}

	private static HashSet<String> set(String... skus) {
		return new HashSet<String>(Arrays.asList(skus));
	}

	@Test
	public void googlePlayRestoresOwnedSkusAndCompletesPaidPurchases() {
		// IabHelper keeps owned and paid SKUs in static sets, so they are cleared first or marks
		// from another test would carry over.
		IabHelper.reset();
		IabHelper.markOwned("stage.a");
		IabHelper.markOwned("coin.10");
		GooglePlayPurchaseManager manager = new GooglePlayPurchaseManager();
		activity._purchasemanager = manager;
		manager.startSetup(activity, "", set("stage.a", "stage.b"), set("coin.10"), false);
		// The restore list is the inventory's owned SKUs, consumables included: stage.a and
		// coin.10 are owned, stage.b is not.
		assertEquals(set("stage.a", "coin.10"), manager.getRestoreSkuList());
		assertFalse(PurchaseBridge.isInitialized());
		PurchaseBridge.payment("stage.b");
		assertEquals("[returnErrorCpp()]", calls());

		// Only after this second setup does the bridge report itself initialized.
		manager.startSetup(activity, "", set("stage.a", "stage.b"), set("coin.10"), false);
		assertTrue(PurchaseBridge.isInitialized());
		// Unpaid, the helper answers USER_CANCELED and the bridge reports an error. After markPaid
		// the flow succeeds once, and stage.b becomes owned and joins the restore list.
		PurchaseBridge.payment("stage.b");
		assertEquals("[returnErrorCpp()]", calls());
		IabHelper.markPaid("stage.b");
		PurchaseBridge.payment("stage.b");
		assertEquals("[returnCompletedCpp(stage.b)]", calls());
		assertEquals(set("stage.a", "coin.10", "stage.b"), manager.getRestoreSkuList());
		// stage.a is already owned, so the helper answers ITEM_ALREADY_OWNED, which the bridge
		// still reports as completed.
		PurchaseBridge.payment("stage.a");
		assertEquals("[returnCompletedCpp(stage.a)]", calls());
		PurchaseBridge.restore();
		// All three SKUs arrive in one comma-joined call. Their order follows set iteration, so
		// they are compared as a set.
		String restored = calls();
		assertEquals(set("stage.a", "coin.10", "stage.b"), set(restored.substring(restored.indexOf('(') + 1, restored.indexOf(')')).split(",")));

		IabHelper.markPaid("coin.10");
		// coin.10 is handled twice while owned and paid: only the first call completes, and the
		// second reports an error.
		manager.startKakinKanriNo("coin.10", PurchaseBridge._getPurchaseListener());
		manager.startKakinKanriNo("coin.10", PurchaseBridge._getPurchaseListener());
		assertEquals("[returnCompletedCpp(coin.10), returnErrorCpp()]", calls());
		controller.pause().stop().destroy();
	}
}
