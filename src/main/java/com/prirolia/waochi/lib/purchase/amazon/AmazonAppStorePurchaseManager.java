/*
 * Amazon Appstore manager. Setup registers an AmazonPurchasingListener with PurchasingService and
 * shares with it the restore set and an AmazonDataStore, which later callbacks fill in.
 * startKakinKanriYes stores the SKU and the listener in that shared state before calling
 * PurchasingService.purchase, so the purchase response reaches the right listener.
 */
package com.prirolia.waochi.lib.purchase.amazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.prirolia.waochi.lib.devicebridge.PurchaseListener;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import java.util.HashSet;

public abstract class AmazonAppStorePurchaseManager extends PurchaseManagerAdapter {
	private Activity _mActivity	= null;
	/**
	 * The listener receives this same set instance and adds restored SKUs to it. Replacing the set
	 * would cut getRestoreSkuList off from those updates.
	 */
	private HashSet<String> _restoreSkulist = new HashSet<String>();
	private AmazonPurchasingListener _purchasingolistener;
	private AmazonDataStore _datastore = new AmazonDataStore();
	private String _currentSku;

	public HashSet<String> getRestoreSkuList() {
		return _restoreSkulist;
	}

	public String getCurrentSku() {
		return _currentSku;
	}


	@Override
	public void startSetup(Activity act, String base64EncodedPublicKey,HashSet<String> kanriYesSkulist,HashSet<String> kanriNoSkulist,boolean bDebugVers) {
		_mActivity = act;
		// The listener calls appexit on this object when the user data request fails or is not
		// supported.
		_datastore.exitact = this;
		_datastore.kanriYesSkulist = kanriYesSkulist;
		_purchasingolistener = new AmazonPurchasingListener(_mActivity,_restoreSkulist,_datastore);
		PurchasingService.registerListener(_mActivity,_purchasingolistener);

	}
	@Override
	public void startKakinKanriYes(String sku, PurchaseListener listener) {
		_currentSku = sku;
		// This must be set before the purchase starts, because onPurchaseResponse calls it without
		// a null check.
		_datastore.purchaseListener = listener;
		PurchasingService.purchase(_currentSku);
	}

	public void initiateGetUserIdRequest() {
		PurchasingService.getUserData();
	}

	public String getCurrentUserId() {
		return _datastore.currentUserID;
	}

	public boolean isInitialized() {
		return _datastore.isInitialized;
	}

}
