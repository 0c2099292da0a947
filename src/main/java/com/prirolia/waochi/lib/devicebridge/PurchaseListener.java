package com.prirolia.waochi.lib.devicebridge;

/**
 * 購入結果を受け取る (0:完了 1:未初期化 2:消費エラー 3:購入エラー 4:購入済み 5:キャンセル)
 */
public interface PurchaseListener {
	public void purchaseCallback(int status);
}
