/*
 * Static bridge between native code and the purchase manager held by DeviceBridgeActivity. Native
 * code calls restore, payment and isInitialized, and results go back through the four native
 * return methods. A payment hands the manager a listener that turns its status code into a
 * completed or error call, posted with runOnGLThread. Restore reads the SKU set the manager has
 * collected and reports it as one comma-separated string.
 */
package com.prirolia.waochi.lib.purchase;

import android.util.Log;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.PurchaseListener;

import java.util.Iterator;

public class PurchaseBridge {
	protected static void LogD(String msg) {
		if(DeviceBridgeActivity.DEBUG_LOG) {
			Log.d("PurchaseBridge",msg);
		}
	}
	public static native void returnRestoreCompletedCpp(String sku);
	public static native void returnRestoreErrorCpp();
	public static native void returnCompletedCpp(String sku);
	public static native void returnErrorCpp();

	public static boolean isInitialized()
	{
		// Checking for a null manager first lets a call made before setup return false instead of
		// throwing.
		return DeviceBridgeActivity.getPurchaseManager()!=null ? DeviceBridgeActivity.getPurchaseManager().isInitialized() : false;
	}

	public static void restore () {
		StringBuilder productidcsv_builder = new StringBuilder();
		Iterator<String> skuit = DeviceBridgeActivity.getPurchaseManager().getRestoreSkuList().iterator();
		// The size is read once so the loop can leave out the comma after the last SKU. For a set
		// a, b, c the counter reaches 3 on c, giving "a,b,c". An empty set gives an empty string.
		final int finishcount =  DeviceBridgeActivity.getPurchaseManager().getRestoreSkuList().size();
		int mycouter = 0;
		while(skuit.hasNext()) {
			productidcsv_builder.append(skuit.next());
			++mycouter;
			if(mycouter!=finishcount) productidcsv_builder.append(",");
		}
		final String productidcsv = productidcsv_builder.toString();
		LogD("restorekSku:" + productidcsv);
		// Completion is reported even when the set is empty.
		returnRestoreCompletedCpp(productidcsv);
	}

	protected static PurchaseListener _getPurchaseListener() {
		PurchaseListener listener = new PurchaseListener() {
			public void purchaseCallback(int status) {
				// Statuses 0 and 4 both count as success; every other code takes the error path.
				if(status == 0 || status == 4) {
					DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable() {
						public void run() {
							// The SKU is read when the runnable runs, so it is whatever
							// getCurrentSku returns at that moment.
							returnCompletedCpp(DeviceBridgeActivity.getPurchaseManager().getCurrentSku());
						}
					});
				}
				else {
					DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable() {
						public void run() {
							returnErrorCpp();
						}
					});
				}
			}
		};
		return listener;
	}
	public static void payment(String productId) {
		LogD("payment:" + productId);
		DeviceBridgeActivity.getPurchaseManager().startKakinKanriYes(productId,_getPurchaseListener());
	}
}
