/*
 * Contract a store-specific purchase manager fulfils: setup with SKU lists, starting purchases
 * that report back through a PurchaseListener, and handling activity results. It also exposes the
 * restored SKUs, current SKU, user id and readiness, which the bridge queries.
 */
package com.prirolia.waochi.lib.purchase;

import android.app.Activity;
import android.content.Intent;

import com.prirolia.waochi.lib.devicebridge.PurchaseListener;

import java.util.HashSet;

public interface PurchaseManagerInterface {
	public void startSetup(Activity act, String base64EncodedPublicKey,HashSet<String> kanriYesSkulist,HashSet<String> kanriNoSkulist,boolean bDebugVers);
	public void startKakinKanriYes(String sku,PurchaseListener listener);
	public void startKakinKanriNo(String sku,PurchaseListener listener);
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	public void onDestroy();
	public HashSet<String> getRestoreSkuList();
	public void initiateGetUserIdRequest();
	public String getCurrentUserId();
	public String getCurrentSku();
	public boolean isInitialized();
	public String getResultString( );
	public String getPurchaseString();
	public void appexit();
}
