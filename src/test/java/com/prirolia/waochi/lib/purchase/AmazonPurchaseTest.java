/*
 * Answers AmazonAppStorePurchaseManager in place of the Appstore. The manager's private
 * PurchasingListener is read by reflection and fed responses built with the SDK's builders. In
 * order, the test checks the user-data answers, then receipts from purchase updates feeding
 * initialization and restore, then how each purchase status maps to a native callback. The steps
 * share one manager and one user, so their order matters.
 */
package com.prirolia.waochi.lib.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.purchase.amazon.AmazonAppStorePurchaseManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/**
 * Amazon's SDK, with no Appstore here, retries its requests on its own thread long after the test;
 * surefire runs this class in a JVM of its own so that nothing it answers late reaches another test.
 */
public class AmazonPurchaseTest extends GameTestBase {
	private static HashSet<String> set(String... skus) {
		return new HashSet<String>(Arrays.asList(skus));
	}

	/**
	 * Counts exits in place of leaving the app, so a failed user-data answer can be seen.
	 */
	static class AmazonApp extends AmazonAppStorePurchaseManager {
		int exits;

		@Override
		public void appexit() {
			exits++;
		}
	}

	@Test
	public void amazonKeepsUserAndReceiptsAndAnswersPurchases() throws Exception {
		AmazonApp manager = new AmazonApp();
		activity._purchasemanager = manager;
		manager.startSetup(activity, null, set("stage.a"), null, false);
		// The listener is private, so reflection hands it to the test, which answers every request
		// itself with one shared RequestId.
		Field field = AmazonAppStorePurchaseManager.class.getDeclaredField("_purchasingolistener");
		field.setAccessible(true);
		PurchasingListener store = (PurchasingListener) field.get(manager);
		RequestId id = new RequestId();
		UserData user = new UserDataBuilder().setUserId("user1").setMarketplace("JP").build();

		// A failed user-data answer calls appexit once and leaves the files folder at the app's
		// own, with no user subfolder.
		store.onUserDataResponse(new UserDataResponseBuilder().setRequestId(id).setRequestStatus(UserDataResponse.RequestStatus.FAILED).build());
		assertEquals(1, manager.exits);
		assertEquals(activity.getFilesDir().getPath(), DeviceBridge.getFilesDir());
		// A successful answer appends the user id to the files folder: user1 gives
		// <filesDir>/user1, keeping each user's data apart.
		store.onUserDataResponse(new UserDataResponseBuilder().setRequestId(id).setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(user).build());
		assertEquals(activity.getFilesDir().getPath() + "/user1", DeviceBridge.getFilesDir());

		// The bridge is not initialized until a SUCCESSFUL purchase-updates answer with hasMore
		// false delivers the receipts.
		assertFalse(PurchaseBridge.isInitialized());
		store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(id).setUserData(user)
				.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setHasMore(false)
				.setReceipts(Arrays.asList(new ReceiptBuilder().setReceiptId("r1").setSku("stage.a").setProductType(ProductType.ENTITLED).setPurchaseDate(new Date()).build())).build());
		assertTrue(PurchaseBridge.isInitialized());
		// Restore reports the receipts' SKUs; a single ENTITLED receipt for stage.a yields just
		// stage.a.
		PurchaseBridge.restore();
		assertEquals("[returnRestoreCompletedCpp(stage.a)]", calls());

		Receipt receipt = new ReceiptBuilder().setReceiptId("r2").setSku("stage.b").setProductType(ProductType.ENTITLED).setPurchaseDate(new Date()).build();
		// One receipt answers three purchases of stage.b, each after its own payment call.
		// SUCCESSFUL and ALREADY_PURCHASED both complete with the receipt's SKU, while FAILED
		// reports an error with no SKU.
		for (PurchaseResponse.RequestStatus status : new PurchaseResponse.RequestStatus[] {
				PurchaseResponse.RequestStatus.SUCCESSFUL, PurchaseResponse.RequestStatus.ALREADY_PURCHASED, PurchaseResponse.RequestStatus.FAILED }) {
			PurchaseBridge.payment("stage.b");
			store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(id).setUserData(user).setReceipt(receipt).setRequestStatus(status).build());
		}
		assertEquals("[returnCompletedCpp(stage.b), returnCompletedCpp(stage.b), returnErrorCpp()]", calls());
	}
}
