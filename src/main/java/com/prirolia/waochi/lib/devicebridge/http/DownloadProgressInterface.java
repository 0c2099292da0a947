/*
 * Callback that takes a download's current and total byte counts as floats.
 */
package com.prirolia.waochi.lib.devicebridge.http;

/**
 * ダウンロードの途中経過(バイト数)を受け取る
 */
public interface DownloadProgressInterface {
	public void setProgressParam(float current, float total);
}
