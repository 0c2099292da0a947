/*
 * Do-nothing implementation of PurchaseManagerInterface that store-specific managers extend,
 * overriding only the calls they support. Void methods do nothing, object getters return null and
 * boolean methods return false.
 */
package com.prirolia.waochi.lib.purchase;

import android.app.Activity;
import android.content.Intent;

import com.prirolia.waochi.lib.devicebridge.PurchaseListener;

import java.util.HashSet;

public class PurchaseManagerAdapter implements PurchaseManagerInterface{
	@Override
	public void startSetup(Activity act, String base64EncodedPublicKey, HashSet<String> kanriYesSkulist, HashSet<String> kanriNoSkulist, boolean bDebugVers) {
	}

	@Override
	public HashSet<String> getRestoreSkuList() {
		return null;
	}

	@Override
	public void startKakinKanriYes(String sku, PurchaseListener listener) {
	}

	@Override
	public void startKakinKanriNo(String sku, PurchaseListener listener) {
	}


	@Override
	public String getCurrentSku() {
		return null;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void initiateGetUserIdRequest() {
	}

	@Override
	public String getCurrentUserId() {
		return null;
	}

	public static void main(String args[]) {
	}

	@Override
	public void appexit() {
		
	}

	@Override
	public String getResultString() {
		return null;
	}

	@Override
	public String getPurchaseString() {
		return null;
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

}
