/*
 * Static entry points for native code. Each download overload fills a DownloadBean, registers it
 * under uuidstr and starts it on a new thread. The game polls progress with getCurrentByte and
 * getTotalByte, and the bean reports completion or error back through the native methods. The map
 * is a plain HashMap: it is written on the calling thread and read by the polling calls.
 */
package com.prirolia.waochi.lib.devicebridge.http;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import java.util.HashMap;

/**
 * タスクでのダウンロード開始に関するJNI渡しクラス
 */
public class DownloadBridge {
	
	//ダウンロードクラスのマップ(ダウンロードの途中経過取得のために)
	public static HashMap<String,DownloadBean>downloadbeanmap = new HashMap<String,DownloadBean>();

	//ログ表示(デバッグ用)
	protected static void LogD(String msg) { 	
		if(DeviceBridgeActivity.DEBUG_LOG) {
			android.util.Log.d("DownloadBridge", msg);
		}
	}
	
	/*
	 * JNI用
	 */
	
	public static native void returnCompletedCpp(String uuidstr);

	public static native void returnProgressCpp(String uuidstr, float currentByte,float totalByte);

	public static native void returnErrorCpp(String uuidstr);

	//現在のバイト
	public static float getCurrentByte(String uuidstr){
		// Returns 0 for an id with no entry.
		DownloadBean bean = downloadbeanmap.get(uuidstr);
		float ret = 0f;
		if(bean != null){
			ret = bean.getCurrentByte();
		}
		return ret;
	}

	//全体のバイト
	public static float getTotalByte(String uuidstr){
		// As with getCurrentByte, this returns 0 for an id with no entry.
		DownloadBean bean = downloadbeanmap.get(uuidstr);
		float ret = 0f;
		if(bean != null){
			ret = bean.getTotalByte();
		}
		return ret;
	}
	
	//GET
	public static void download(String downloadurl, String downloadfilepath, String uuidstr, float timeoutinterval) {
		LogD("downloadurl:" + downloadurl + " downloadfilepath:" + downloadfilepath + " uuidstr:" + uuidstr);
		DownloadBean downloadbean = new DownloadBean();
		downloadbean.downloadurl = downloadurl;
		downloadbean.downloadfilepath = downloadfilepath;
		downloadbean.uuidstr = uuidstr;
		downloadbean.timeoutinterval = timeoutinterval;
		// The bean is registered before its thread starts, so a progress query made right after
		// this call already finds it.
		downloadbeanmap.put(uuidstr, downloadbean);
		// run() transfers on its own thread, and hands completion or error to the GL thread.
		new Thread(downloadbean).start();
	}

	//POST
	public static void download(String downloadurl, String downloadfilepath, String uuidstr, float timeoutinterval, String postparam) {
		LogD("downloadurl:" + downloadurl + " downloadfilepath:" + downloadfilepath + " uuidstr:" + uuidstr);
		DownloadBean downloadbean = new DownloadBean();
		downloadbean.downloadurl = downloadurl;
		downloadbean.downloadfilepath = downloadfilepath;
		downloadbean.uuidstr = uuidstr;
		downloadbean.timeoutinterval = timeoutinterval;
		// A null postparam leaves poststr as "", so the request runs as a GET.
		if (postparam != null) {
			downloadbean.poststr = postparam;
		}
		downloadbeanmap.put(uuidstr, downloadbean);
		new Thread(downloadbean).start();
	}

	//POSTマルチパート
	public static void download(String downloadurl, String downloadfilepath, String uuidstr, float timeoutinterval, String postparam,
			String postfile) {
		LogD("downloadurl:" + downloadurl + " downloadfilepath:" + downloadfilepath + " uuidstr:" + uuidstr);
		DownloadBean downloadbean = new DownloadBean();
		downloadbean.downloadurl = downloadurl;
		downloadbean.downloadfilepath = downloadfilepath;		
		downloadbean.uuidstr = uuidstr;
		downloadbean.timeoutinterval = timeoutinterval;
		// With postparam null and postfile non-empty, a multipart request is sent with no text
		// fields; with both null or empty, it falls back to GET.
		if (postparam != null) {
			downloadbean.poststr = postparam;
		}
		// Multipart is sent whenever postfile is non-empty.
		if (postfile != null) {
			downloadbean.postfiles = postfile;
		}
		downloadbeanmap.put(uuidstr, downloadbean);
		new Thread(downloadbean).start();
	}

}
