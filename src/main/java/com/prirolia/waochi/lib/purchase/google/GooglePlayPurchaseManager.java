/*
 * Wraps in-app billing through IabHelper: startSetup creates the helper, runs its setup and then
 * queries owned items, and purchasing is enabled only after that query finds nothing to consume.
 * Each purchase call records the mode, SKU and listener, then launches the purchase flow on the UI
 * thread. The helper's listeners turn each outcome into an integer code for that listener and keep
 * the latest result and purchase text for the getters. Owned SKUs collect in one shared set, fed
 * by the inventory query and by managed purchases. Activity results must be passed to
 * handleActivityResult, and onDestroy drops the helper, which the setup and inventory callbacks
 * check before acting.
 */
package com.prirolia.waochi.lib.purchase.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.PurchaseListener;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import java.util.HashSet;
import java.util.Iterator;

public class GooglePlayPurchaseManager extends PurchaseManagerAdapter {

	// デバッグ用: TRUE だと管理型商品を消費する
	private boolean _consumeFlag;
	// (arbitrary) request code for the purchase flow
	public final int RC_REQUEST = 10001;

	// Modes of purchase with GooglePlay
	public final int PURCHASE_MODE_NONE = 0;
	/**
	 * Mode 1: a successful purchase is kept and its SKU is added to the owned set.
	 */
	public final int PURCHASE_MODE_KANRI_YES = 1;
	/**
	 * Mode 2: a successful purchase is consumed at once, so its final code comes from the consume
	 * listener.
	 */
	public final int PURCHASE_MODE_KANRI_NO = 2;

	// Called when consumption of a purchase is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Shared by post-purchase, startup and debug consumption; it reports to whatever listener
		// the last purchase call set, so before any purchase call only a log line is written.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogD("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				LogD("Consumption successful. Provisioning.");
				_purchaseCallback(0, result, purchase);
			}
			else {
				LogD("Error while consuming: " + result);
				_purchaseCallback(2, result, purchase);
			}
			LogD("End consumption flow.");
		}
	};

	// Called when querying the owned items is finished.
	// 1. 管理型の購入状態を確認する (デバッグ時は消費する)
	// 2. 非管理型の購入状態を確認して消費する
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogD("Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (_helper == null)
				return;
			// Is it a failure?
			if (result.isFailure()) {
				LogD("Failed to query inventory: " + result);
				return;
			}
			// Owned SKUs go into the shared set before any consumption below, so a kanri-no item
			// consumed here still appears in it.
			LogD("Query inventory was successful.");
			// 購入済みのSKUのリストを作成
			_restoreSkulist.addAll(inventory.getAllOwnedSkus());
			
			// Check for kakin manage items
			Iterator<String> it = _kanriYesSkulist.iterator();
			// Managed SKUs are only logged unless the debug flag is set, in which case each one is
			// passed to consumeAsync.
			while(it.hasNext()) {
				String sku = it.next();
				boolean kakinYesPurchase = inventory.hasPurchase(sku);
				LogD(sku + " is " + (kakinYesPurchase ? "kakin_yes" : "NOT kakin_yes"));
				if(_consumeFlag) {	// Debug
					LogD("DEBUG_KANRI_YES_COSUME_FLAG = true sku:"+sku);
					_helper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
				}
			}
			
			// Check for kakin not manage items
			it = _kanriNoSkulist.iterator();
			// Only the first owned kanri-no SKU is consumed; the early return leaves
			// _isIabHelperInitOk false, so later purchase calls report code 1.
			while(it.hasNext()) {
				String sku = it.next();
				if (inventory.hasPurchase(sku)) {
					// We have kakin_no. Consume it.
					LogD("We have kakin_no. Consuming it.");
					_helper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
					return;
				}
			}
			// Reached only when the query succeeded and no kanri-no item needed consuming.
			_isIabHelperInitOk = true;
			return;
		}
	};

	// Callback for when purchase is done
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogD("Purchase finished: " + result + ", purchase: " + purchase);
			// Already owned is treated like a purchase: the SKU is recorded and the listener gets
			// code 4.
			if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
				LogD("購入済みだよ");
				_addCurrentSku();
				_purchaseCallback(4, result, purchase);
			}
			else if (result.getResponse() == -1005){
				// Response -1005 maps to code 5, with no logging and no SKU recorded.
				_purchaseCallback(5, result, purchase);
			}
			else if (result.isFailure()) {
				LogD("Error purchasing: " + result);
				// Every other failure becomes code 3.
				_purchaseCallback(3, result, purchase);
			}
			else {
				LogD("Purchase successful.");
				
				// A success whose SKU differs from _currentSku, or that arrives in mode NONE,
				// triggers no callback.
				if (_currentPurchaseMode == PURCHASE_MODE_KANRI_NO && purchase.getSku().equals(_currentSku)) {
					// 非管理型の商品の場合、次の購入ができるようにするためには、即座に消化しなければならない
					LogD("Purchase is kakin_no. Starting kakin_no consumption.");
					// Code 0, or code 2 if consumption fails, is reported later by
					// mConsumeFinishedListener.
					_helper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				else if (_currentPurchaseMode == PURCHASE_MODE_KANRI_YES && purchase.getSku().equals(_currentSku)) {
					LogD("Purchase is kakin_yes. Congratulating user.");
					_addCurrentSku();
					_purchaseCallback(0, result, purchase); // 購入過程終了
				}
			}
		}
	};
	
	//--------------------------------------------------//
	
	private int _currentPurchaseMode; // 現在の購入モード
	/**
	 * Set only by a successful inventory query, and read by _startKakin to decide between
	 * launching the flow and reporting code 1.
	 */
	private boolean _isIabHelperInitOk; // IabHelperの初期化状態
	private Activity _mActivity; // メインActivity
	private IabHelper _helper; // IabHelper本体
	private PurchaseListener _purchaseListener; // 購入結果を受け取るリスナ
	private String _currentSku;	// Current Sku
	/**
	 * Returned as-is by getRestoreSkuList, so callers see SKUs that are added later.
	 */
	private HashSet<String> _restoreSkulist;	// 購入済みリスト
	private HashSet<String> _kanriYesSkulist; // 管理型商品の一覧
	private HashSet<String> _kanriNoSkulist; // 非管理型商品の一覧
	/**
	 * These two strings hold toString() of the last non-null result and purchase given to
	 * _purchaseCallback, and each purchase start resets them to empty.
	 */
	private String _resultString;	// 購買レスポンスの文字列
	private String _purchaseString;	// 購買の文字列

	/** コンストラクタ */
	public GooglePlayPurchaseManager() {
		// Empty sets keep the inventory loops working when startSetup receives null lists.
		_currentPurchaseMode = PURCHASE_MODE_NONE;
        _isIabHelperInitOk = false;
        _mActivity = null;
        _helper = null;
        _purchaseListener = null;
        _currentSku = null;
        _restoreSkulist = new HashSet<String>();
        _kanriYesSkulist = new HashSet<String>();
        _kanriNoSkulist = new HashSet<String>();
        _resultString = "";
        _purchaseString = "";
	}

	@Override
	public void startSetup(Activity act, String publicKey
			, HashSet<String> kanriYesSkulist, HashSet<String> kanriNoSkulist, boolean consumeFlag) {
		LogD("Creating IAB helper.");
		_mActivity = act;
		_consumeFlag = consumeFlag;
		_helper = new IabHelper(act, publicKey);
		_helper.enableDebugLogging(true);
		// A null list keeps the current set, and a non-null one is kept by reference.
		if(kanriYesSkulist != null) {
			_kanriYesSkulist = kanriYesSkulist;
		}
		if(kanriNoSkulist != null) {
			_kanriNoSkulist = kanriNoSkulist;
		}
		LogD("Starting setup.");
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LogD("Setup finished.");
				// After a setup failure no inventory query runs, so _isIabHelperInitOk stays false
				// and purchase calls report code 1.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					LogD("Problem setting up in-app billing: " + result);
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				// check program termination when you are waiting for setup
				if (_helper != null) {
					LogD("Setup successful. Querying inventory.");
					_helper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	// 管理型商品の購入処理
	@Override
	public void startKakinKanriYes(String sku, PurchaseListener listener) {
		// State is set on the calling thread before the flow is posted to the UI thread, where
		// _startKakin reads _currentSku.
		_resultString = "";
		_purchaseString = "";
		_currentPurchaseMode = PURCHASE_MODE_KANRI_YES;
		_currentSku = sku;
        _purchaseListener = listener;
        _mActivity.runOnUiThread(new Runnable() {
			public void run() {
				_startKakin();
			}
        });		
	}

	// 非管理型商品の購入処理
	@Override
	public void startKakinKanriNo(String sku, PurchaseListener listener) {
		// Only the mode differs from startKakinKanriYes, and it decides whether a successful
		// purchase is consumed.
		_resultString = "";
		_purchaseString = "";
		_currentPurchaseMode = PURCHASE_MODE_KANRI_NO;
		_currentSku = sku;
        _purchaseListener = listener;
        _mActivity.runOnUiThread(new Runnable() {
			public void run() {
				_startKakin();
			}
        });		
	}

	@Override
	public HashSet<String> getRestoreSkuList() {
		return _restoreSkulist;
	}

	@Override
	public String getCurrentSku() {
		return _currentSku;
	}

	/**
	 * When setup has not finished, code 1 is reported with null arguments, so both strings stay
	 * empty after the reset in the start methods.
	 */
	private void _startKakin() {
		if (_isIabHelperInitOk) {
			_helper.launchPurchaseFlow(_mActivity, _currentSku, RC_REQUEST, mPurchaseFinishedListener);
		}
		else {
    		// 初期化できてない場合
			_purchaseCallback(1, null, null);			
		}
	}

	/**
	 * Codes passed here: 0 success, 1 not initialized, 2 consume failed, 3 purchase failed, 4
	 * already owned, 5 response -1005.
	 */
	protected void _purchaseCallback(int purchaseResultCode, IabResult result, Purchase info) {
		// レスポンスの取得
		if ( result != null ) _resultString = result.toString();
		if ( info != null ) _purchaseString = info.toString();
		// 購入結果をリスナに渡す
		if (_purchaseListener != null) {
			_purchaseListener.purchaseCallback(purchaseResultCode);
		}
		else {
			LogD("_purchaseListener is null");
		}
	}

	@Override
	public String getResultString() {
		return _resultString;
	}

	@Override
	public String getPurchaseString() {
		return _purchaseString;
	}

	private void _addCurrentSku() {
		// 購入済み商品リストに同じアイテムが含まれるかを確認する
		boolean inputcheckflg = false;
		// The scan gives the same answer as contains, so the SKU is added at most once.
		Iterator<String> restoreit = _restoreSkulist.iterator();
		while(restoreit.hasNext()) {
			String skukey = restoreit.next();
			if(skukey.equals(_currentSku)){
				inputcheckflg = true;
				break;
			}
		}
	
		// 購入済み商品リストに同じアイテムが含まれる場合は追加しない
		if(!inputcheckflg){
			_restoreSkulist.add(_currentSku);
		}
	}

	//-------------------------------------------------
	// Debug Method
	//-------------------------------------------------
	
	/** Log */
	public void LogD(String msg) {
		// Messages are written only when DeviceBridgeActivity.DEBUG_LOG is set, under the tag
		// AndroidJavaLog.
		if (DeviceBridgeActivity.DEBUG_LOG)
			Log.d("AndroidJavaLog", msg);
	}

	@Override
	public void onDestroy() {
		LogD("Destroying helper.");
		if (_helper != null) {
			_helper.dispose();
		}
		// With _helper null, pending setup and inventory callbacks return without acting, and
		// handleActivityResult returns false.
		_helper = null;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase Handling
		if (_helper != null && _helper.handleActivityResult(requestCode, resultCode, data) ) {
			// True only when a helper exists and it handles the result; otherwise the caller
			// should process it.
			return true;
		}
		return false;
	}

	@Override
	public boolean isInitialized() {
        return _isIabHelperInitOk;
	}
}
