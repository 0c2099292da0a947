/*
 * Delivers the request code, result code and returned data of an activity started for a result.
 */
package com.prirolia.waochi.lib.devicebridge;

import android.content.Intent;

/**
 * startIntentで開始したIntentの結果を受け取る
 */
public interface IntentCallback {
	public void onActivityResultCallback(int requestCode, int resultCode, Intent data);
}
