/*
 * Receives PurchasingService callbacks and turns them into shared state and listener calls. A
 * successful user data response stores the user id and requests purchase updates from the
 * beginning. Each page of updates adds its receipt SKUs to the restore set and sets the
 * initialized flag. Failed or unsupported user data calls appexit on the manager. Purchase
 * responses map to listener statuses 0, 4 or 3, and product data responses are only logged.
 */
package com.prirolia.waochi.lib.purchase.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class AmazonPurchasingListener implements PurchasingListener {
	private static final String TAG = "IAPPurchasingListener";
	private boolean _rvsProductionMode = false;
	private HashSet<String> _restoreSkulist;
	private AmazonDataStore _datastore;
	/**
	 * Public constructor.
	 * 
	 * @param iapActivity
	 *            the current activity.
	 */
	public AmazonPurchasingListener(final Activity iapActivity,
			HashSet<String> restoreSkulist, AmazonDataStore datastore) {
		_datastore = datastore;
		_restoreSkulist = restoreSkulist;
	}

	public void onSdkAvailable(final boolean isSandboxMode) {
		_rvsProductionMode = !isSandboxMode;
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response) {

		Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
				+ ") userIdRequestStatus: " + response.getRequestStatus() + ")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
			case SUCCESSFUL:
				_datastore.currentUserID = response.getUserData().getUserId();
				// Passing true requests the full purchase history rather than only changes since
				// the last call, so every receipt the user holds is reported.
				PurchasingService.getPurchaseUpdates(true);
				break;

			case FAILED:
			case NOT_SUPPORTED:
				// This calls the manager's appexit, which does nothing unless a subclass overrides
				// it.
				_datastore.exitact.appexit();
				break;
			// Any other status leaves the shared state unchanged.
			default:
				break;
		}
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
		case SUCCESSFUL:
			for(final String s : response.getUnavailableSkus()) {
				Log.v(TAG, "Unavailable SKU:" + s);
			}
			final Map<String, Product> items = response.getProductData();
			final Iterator<String> it = items.keySet().iterator();
			while (it.hasNext()) {
				final String key = it.next();
				final Product item = items.get(key);
				Log.v(TAG, String.format("利用できるパック: %s\n"
								+ " Type: %s\n"
								+ " SKU: %s\n"
								+ " Price: %s\n"
								+ " Description: %s\n",
						item.getTitle(),
						item.getProductType(),
						item.getSku(),
						item.getPrice(),
						item.getDescription()));
			}
			break;
		// Failed request - retry request.
		case FAILED:
		case NOT_SUPPORTED:
			// This only logs; no new request is made here.
			Log.d(TAG, "onProductDataResponse: failed, should retry request");
			break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
			case SUCCESSFUL:
				Log.v(TAG, "購入完了");
				// PurchaseBridge's listener treats code 0 as success.
				_datastore.purchaseListener.purchaseCallback(0);
				break;
			case ALREADY_PURCHASED:
				Log.v(TAG, "すでに購入済み");
				// An item already owned maps to 4, which PurchaseBridge also treats as success, so
				// buying an owned item again still completes.
				_datastore.purchaseListener.purchaseCallback(4);
				break;
			case INVALID_SKU:
			case FAILED:
			case NOT_SUPPORTED:
				// Code 3 falls into the bridge's error branch, as does every code other than 0 and
				// 4.
				_datastore.purchaseListener.purchaseCallback(3);
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
				+ ") purchaseUpdatesResponseStatus ("
				+ response.getRequestStatus()
				+ ") userId (" + response.getUserData().getUserId() + ")");
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
			case SUCCESSFUL:
				for (final Receipt receipt : response.getReceipts()) {
					Log.v(TAG, String.format("購入済みパック: %s", receipt.getSku()));
					// Because this is a set, a SKU repeated across pages or calls is stored once.
					_restoreSkulist.add(receipt.getSku());
				}

				// Continue until response.hasMore() returns false.
				if (response.hasMore()) {
					// Passing false continues from the end of the previous page, and this same
					// callback handles the next page.
					PurchasingService.getPurchaseUpdates(false);
				}
				// The flag is set after the first successful page even when more pages are
				// pending, so isInitialized can become true before the restore set is complete.
				_datastore.isInitialized = true;
				break;
			case FAILED:
			case NOT_SUPPORTED:
				// On failure isInitialized stays false, so PurchaseBridge.isInitialized keeps
				// reporting not ready.
				Log.d(TAG,  "onProductDataResponse: failed, should retry request");
				break;
		}
	}

}
